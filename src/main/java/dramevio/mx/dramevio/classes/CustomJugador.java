package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene un campo personalizado del perfil de un jugador

public class CustomJugador {
    private String label="";
    /**
     * "text" or "numeric", as the server names it.
     */
    private String type="";
    /**
     * Starts as "" so a field with no value (a new player's) is simply left out when saving.
     */
    private String value="";
    private int required=0;
    private int max_length=0;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getMax_length() {
        return max_length;
    }

    public void setMax_length(int max_length) {
        this.max_length = max_length;
    }
}
