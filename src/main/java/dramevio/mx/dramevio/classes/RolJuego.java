/*
 * Holds one schedule entry: date, time, court, rival, round and status values, each with a
 * matching ttl field for its title text, plus an int leg, an int status and the rival id. Fields
 * have no access modifier, so classes in the same package can set them without the setters.
 */
package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un rol de juegos

public class RolJuego {

    String fecha;
    String hora;
    String cancha;
    String equipovs;
    String jornada;
    String estatus;
    /**
     * idaVuelta and numStatus are ints that default to 0 and carry no range check.
     */
    int idaVuelta;
    /**
     * numStatus and estatus are stored independently; changing one does not change the other.
     */
    int numStatus;
    /**
     * The six ttl fields sit apart from the values they title; on a new object all of them are
     * null, so each must be set before it is read as text.
     */
    String ttlFecha, ttlHora, ttlCancha, ttlEquipoVs, ttlJornada, ttlEstatus;
    /**
     * Set to 0 explicitly, the same value an unset int gets, so getIdEquipoVs returns 0 until
     * setIdEquipoVs runs.
     */
    int idEquipoVs=0;

    public int getNumStatus() {
        return numStatus;
    }

    public void setNumStatus(int numStatus) {
        this.numStatus = numStatus;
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

    public String getCancha() {
        return cancha;
    }

    public void setCancha(String cancha) {
        this.cancha = cancha;
    }

    public String getEquipovs() {
        return equipovs;
    }

    public void setEquipovs(String equipovs) {
        this.equipovs = equipovs;
    }

    public String getJornada() {
        return jornada;
    }

    public void setJornada(String jornada) {
        this.jornada = jornada;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public int getIdaVuelta() {
        return idaVuelta;
    }

    public void setIdaVuelta(int idaVuelta) {
        this.idaVuelta = idaVuelta;
    }

    public String getTtlFecha() {
        return ttlFecha;
    }

    public void setTtlFecha(String ttlFecha) {
        this.ttlFecha = ttlFecha;
    }

    public String getTtlHora() {
        return ttlHora;
    }

    public void setTtlHora(String ttlHora) {
        this.ttlHora = ttlHora;
    }

    public String getTtlCancha() {
        return ttlCancha;
    }

    public void setTtlCancha(String ttlCancha) {
        this.ttlCancha = ttlCancha;
    }

    public String getTtlEquipoVs() {
        return ttlEquipoVs;
    }

    public void setTtlEquipoVs(String ttlEquipoVs) {
        this.ttlEquipoVs = ttlEquipoVs;
    }

    public String getTtlJornada() {
        return ttlJornada;
    }

    public void setTtlJornada(String ttlJornada) {
        this.ttlJornada = ttlJornada;
    }

    public String getTtlEstatus() {
        return ttlEstatus;
    }

    public void setTtlEstatus(String ttlEstatus) {
        this.ttlEstatus = ttlEstatus;
    }

    public int getIdEquipoVs() {
        return idEquipoVs;
    }

    public void setIdEquipoVs(int idEquipoVs) {
        this.idEquipoVs = idEquipoVs;
    }
}
