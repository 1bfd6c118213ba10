package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un croquis (un lugar con su mapa)

public class Croquis {
    /**
     * coordenadas is "lat,lng" in decimal degrees, or "" for a place with no map; lat and lng stay
     * 0 until setCoordenadas reads a pair.
     */
    int id;
    String descripcion;
    String datos_ubicacion;
    String thumbnail;
    String coordenadas;
    String grupo;
    double lat;
    double lng;

    public void setId(int id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDatos_ubicacion() {
        return datos_ubicacion;
    }

    public void setDatos_ubicacion(String datos_ubicacion) {
        this.datos_ubicacion = datos_ubicacion;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(String coordenadas) {
        this.coordenadas = coordenadas;
        String[] latLng = coordenadas.split(",");
        if (latLng.length == 2) {
            try {
                lat = Double.parseDouble(latLng[0].trim());
                lng = Double.parseDouble(latLng[1].trim());
            } catch (NumberFormatException e) {
                lat = 0;
                lng = 0;
            }
        }
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
