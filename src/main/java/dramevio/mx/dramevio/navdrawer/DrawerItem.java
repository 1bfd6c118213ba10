package dramevio.mx.dramevio.navdrawer;

/**
 * Clase que maneja las opciones del menú de deslizable.
 *
 */
public class DrawerItem {
    /** Nombre de la opción */
    String itemName;
    /** Identificador para el icono usado en la opción */
    int imgResID;
    /** Nombre del deporte al que pertenece la opción*/
    String deporte;
    /** Título principal del menú */
    String title;
    /** Identificador de la opción */
    int opId;


    /**
     * Option row. A null title tells it apart from a header.
     */
    public DrawerItem(String itemName, int imgResID,String deporte,int opId) {
        super();

        this.itemName = itemName;
        this.imgResID = imgResID;
        this.deporte=deporte;
        this.opId=opId;
        title=null;
    }

    /**
     * Section header. Only the title is set, with other fields left null or 0.
     */
    public DrawerItem(String title) {
        this(null,0,null,0);
        this.title = title;
    }

    public String getDeporte() {
        return deporte;
    }

    public int getOpID(){return opId;}

    public String getItemName() {
        return itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public String getTitle() {
        return title;
    }


}
