/*
 * Describes one scheduled or played match: round, date, time, a status as both a number and text,
 * the opposing team's name and id, points for each side, tiebreak points and per-set scores. The
 * class only stores values; nothing ties estatuscve to estatus or setCount to the set list.
 */
package dramevio.mx.dramevio.classes;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un resultado / programación

public class Resultado {
    private String jornada;

    private String fecha;
    private String hora;
    /**
     * estatuscve and estatus are set separately, so a caller that changes one must update the
     * other itself.
     */
    private int estatuscve;
    private String estatus;

    private String equipovs;
    private int equipovsID;
    private int puntos;
    private int puntosvs;
    /**
     * idavuelta is a bare int with no allowed range enforced here.
     */
    private int idavuelta;
    private int pdesempate;
    private int pdesempatevs;
    /**
     * setCount is independent of setScore.size(); a result with setCount 3 may carry a list of any
     * length, or none.
     */
    private int setCount;
    /**
     * Null until setSetScore runs; the setter keeps the given list reference and the getter hands
     * back that same list, so edits made by any holder are seen by all.
     */
    private ArrayList<String> setScore;

    public int getEstatuscve() {
        return estatuscve;
    }

    public void setEstatuscve(int estatuscve) {
        this.estatuscve = estatuscve;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public String getJornada() {
        return jornada;
    }

    public void setJornada(String jornada) {
        this.jornada = jornada;
    }

    public int getEquipovsID() {
        return equipovsID;
    }

    public void setEquipovsID(int equipovsID) {
        this.equipovsID = equipovsID;
    }

    public String getEquipovs() {
        return equipovs;
    }

    public void setEquipovs(String equipovs) {
        this.equipovs = equipovs;
    }

    public int getPuntos() {
        return puntos;
    }

    public void setPuntos(int puntos) {
        this.puntos = puntos;
    }

    public int getPuntosvs() {
        return puntosvs;
    }

    public void setPuntosvs(int puntosvs) {
        this.puntosvs = puntosvs;
    }

    public int getIdavuelta() {
        return idavuelta;
    }

    public void setIdavuelta(int idavuelta) {
        this.idavuelta = idavuelta;
    }

    public int getPdesempate() {
        return pdesempate;
    }

    public void setPdesempate(int pdesempate) {
        this.pdesempate = pdesempate;
    }

    public int getPdesempatevs() {
        return pdesempatevs;
    }

    public void setPdesempatevs(int pdesempatevs) {
        this.pdesempatevs = pdesempatevs;
    }

    public int getSetCount() {
        return setCount;
    }

    public void setSetCount(int setCount) {
        this.setCount = setCount;
    }

    public ArrayList<String> getSetScore() {
        return setScore;
    }

    public void setSetScore(ArrayList<String> setScore) {
        this.setScore = setScore;
    }
}
