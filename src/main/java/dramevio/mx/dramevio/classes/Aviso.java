package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un aviso de la liga

public class Aviso {
    /**
     * aviso holds the full text (detalle) and resumen its title; prioridad 1 to 3 picks the colour.
     */
    int id;
    String aviso;
    String resumen;
    String posted;
    int prioridad;
    int dias;

    public void setId(int id) {
        this.id = id;
    }

    public String getAviso() {
        return aviso;
    }

    public void setAviso(String aviso) {
        this.aviso = aviso;
    }

    public String getResumen() {
        return resumen;
    }

    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    public String getPosted() {
        return posted;
    }

    public void setPosted(String posted) {
        this.posted = posted;
    }

    public int getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }

    public void setDias(int dias) {
        this.dias = dias;
    }
}
