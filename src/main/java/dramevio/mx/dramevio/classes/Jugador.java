/*
 * Carries one player's details plus a set of int status markers and pending new name and surname
 * values, all exposed through paired getters and setters with no logic between them. Identity,
 * name and position fields start as 0 or empty text, while nombre_nuevo and apellido_nuevo start
 * as null, so callers must check those two before use.
 */
package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un jugador

public class Jugador {

    /**
     * The four status fields and the two pending ints are plain ints with no range check; the
     * setters store whatever value they receive.
     */
    private int status_auth_new;
    private int status_inactivo;
    private int status_auth_inactivate;
    private int status_auth_reactivate;
    /**
     * Each new value and its pending int are separate fields, and setting one never updates the
     * other.
     */
    private String nombre_nuevo;
    private int nombre_pendiente;
    private String apellido_nuevo;
    private int apellido_pendiente;

    /**
     * Because of these initializers, getNombre, getApellido and the other text getters return
     * empty text rather than null on a fresh object.
     */
    private int jID=0;
    private String nombre="";
    private String apellido="";
    private String fecha_nac="";
    private String numero="";
    /**
     * posicion and posicionID are kept side by side but independently; nothing here keeps the text
     * matching the number.
     */
    private String posicion="";
    private int posicionID=0;

    /**
     * Sets the first two status fields to 0, the value Java already gives int fields, so a new
     * player reads 0 for every status.
     */
    public Jugador(){
        status_auth_new = 0;
        status_inactivo = 0;
    }

    public int getjID() {
        return jID;
    }

    public void setjID(int jID) {
        this.jID = jID;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getFecha_nac() {
        return fecha_nac;
    }

    public void setFecha_nac(String fecha_nac) {
        this.fecha_nac = fecha_nac;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getPosicion() {
        return posicion;
    }

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public int getPosicionID() {
        return posicionID;
    }

    public void setPosicionID(int posicionID) {
        this.posicionID = posicionID;
    }

    public int getStatus_auth_new() {
        return status_auth_new;
    }

    public void setStatus_auth_new(int status_auth_new) {
        this.status_auth_new = status_auth_new;
    }

    public int getStatus_inactivo() {
        return status_inactivo;
    }

    public void setStatus_inactivo(int status_inactivo) {
        this.status_inactivo = status_inactivo;
    }

    public int getStatus_auth_inactivate() {
        return status_auth_inactivate;
    }

    public void setStatus_auth_inactivate(int status_auth_inactivate) {
        this.status_auth_inactivate = status_auth_inactivate;
    }

    public int getStatus_auth_reactivate() {
        return status_auth_reactivate;
    }

    public void setStatus_auth_reactivate(int status_auth_reactivate) {
        this.status_auth_reactivate = status_auth_reactivate;
    }

    public String getNombre_nuevo() {
        return nombre_nuevo;
    }

    public void setNombre_nuevo(String nombre_nuevo) {
        this.nombre_nuevo = nombre_nuevo;
    }

    public int getNombre_pendiente() {
        return nombre_pendiente;
    }

    public void setNombre_pendiente(int nombre_pendiente) {
        this.nombre_pendiente = nombre_pendiente;
    }

    public String getApellido_nuevo() {
        return apellido_nuevo;
    }

    public void setApellido_nuevo(String apellido_nuevo) {
        this.apellido_nuevo = apellido_nuevo;
    }

    public int getApellido_pendiente() {
        return apellido_pendiente;
    }

    public void setApellido_pendiente(int apellido_pendiente) {
        this.apellido_pendiente = apellido_pendiente;
    }
}
