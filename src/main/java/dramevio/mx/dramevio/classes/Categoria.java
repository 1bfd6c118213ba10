package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de una categoría (división)

public class Categoria {
    String nombre;
    int cID;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getcID() {
        return cID;
    }

    public void setcID(int cID) {
        this.cID = cID;
    }
}
