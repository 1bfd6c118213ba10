/*
 * Holds one team's data in plain fields that are set one at a time through setters, with identity
 * decided by the integer eID alone. equals and hashCode both read only eID, so teams with the same
 * eID are interchangeable in hash-based collections, whatever their names. toString yields nombre,
 * and printInfo sends every field in a fixed order.
 */
package dramevio.mx.dramevio.classes;

import dramevio.mx.dramevio.extras.Ou;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un equipo

public class Equipo {
    /**
     * Fields have no access modifier, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    String idDeporte;
    String nomDeporte;
    String menu;
    String clave;
    String nombre;
    String dts;
    String club;
    String clubURL;
    String grupo;
    String div;
    int divID;
    String tor;
    int torID;
    /**
     * Sole basis of equality and hashing; it stays 0 until seteID is called, so two teams built
     * without it compare equal.
     */
    int eID;

    public String getIdDeporte() {
        return idDeporte;
    }

    public void setIdDeporte(String idDeporte) {
        this.idDeporte = idDeporte;
    }

    public String getNomDeporte() {
        return nomDeporte;
    }

    public void setNomDeporte(String nomDeporte) {
        this.nomDeporte = nomDeporte;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getDts() {
        return dts;
    }

    public void setDts(String dts) {
        this.dts = dts;
    }

    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public String getClubURL() {
        return clubURL;
    }

    public void setClubURL(String clubURL) {
        this.clubURL = clubURL;
    }

    public String getDiv() {
        return div;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public int getDivID() {
        return divID;
    }

    public void setDivID(int divID) {
        this.divID = divID;
    }

    public String getTor() {
        return tor;
    }

    public void setTor(String tor) {
        this.tor = tor;
    }

    public int getTorID() {
        return torID;
    }

    public void setTorID(int torID) {
        this.torID = torID;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int geteID() {
        return eID;
    }

    public void seteID(int eID) {
        this.eID = eID;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    @Override
    public String toString() {
        // Returns nombre unchanged, which is null until setNombre is called.
        return nombre;
    };

    @Override
    public boolean equals(Object obj) {
        if(obj == this)
            return true;
        if(!(obj instanceof Equipo))
            return false;
        Equipo equipo = (Equipo) obj;
        // Only eID is compared: a team with eID 7 named A equals one with eID 7 named B, and every
        // other field is ignored.
        if(equipo.geteID() != this.eID)
            return false;
        return true;
    }

    /**
     * Matches equals: equal teams share their eID and so their hash.
     */
    @Override
    public int hashCode() {
        return eID;
    }

    public void printInfo(){
        // Each field is appended to "" so it reaches Ou.t as text, with null references turning
        // into the word null; every call passes the same first argument.
        Ou.t("infoequipo",eID+"");
        Ou.t("infoequipo",nombre+"");
        Ou.t("infoequipo",dts+"");
        Ou.t("infoequipo",clave+"");
        Ou.t("infoequipo",club+"");
        Ou.t("infoequipo",clubURL+"");
        Ou.t("infoequipo",grupo+"");
        Ou.t("infoequipo",div+"");
        Ou.t("infoequipo",divID+"");
        Ou.t("infoequipo",tor+"");
        Ou.t("infoequipo",torID+"");
        Ou.t("infoequipo",menu+"");
        Ou.t("infoequipo",idDeporte+"");
        Ou.t("infoequipo",nomDeporte+"");
    }
}
