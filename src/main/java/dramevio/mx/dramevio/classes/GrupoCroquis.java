package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene el nombre de un grupo de croquis y cuántos lugares tiene

public class GrupoCroquis {
    String label;
    int cnt;

    public GrupoCroquis(String label, int cnt) {
        this.label = label;
        this.cnt = cnt;
    }

    public String getLabel() {
        return label;
    }

    public int getCnt() {
        return cnt;
    }
}
