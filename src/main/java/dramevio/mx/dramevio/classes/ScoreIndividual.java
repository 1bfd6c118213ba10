/*
 * Holds one entry of an individual scoring table: team and player ids, position, name, team name,
 * score, description, games, at-bats, average and percentage, several of them paired with a label
 * field for a caption. Every value except the two ids is text, and no field is computed from
 * another here.
 */
package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un score individual

public class ScoreIndividual {
    /**
     * eID and jID are separate ints that default to 0; nothing checks that the player belongs to
     * the team.
     */
    private int eID;
    private int jID;
    private String pos;
    private String nombre;
    private String equipo;
    /**
     * score, juegos, vecesAlBat and porcentaje each have a label field; labelScore, labelJuegos,
     * labelVecesalbat and labelPorcentaje are set separately, so a value can be present while its
     * label is null.
     */
    private String score;
    private String descripcion;
    private String juegos;
    private String labelScore;
    private String labelJuegos;
    private String vecesAlBat;
    /**
     * promedio has no label field and is not derived from score and juegos; it holds whatever text
     * was set.
     */
    private String promedio;
    private String porcentaje;
    /**
     * The lower-case b carries into the accessors, getLabelVecesalbat and setLabelVecesalbat,
     * unlike getVecesAlBat.
     */
    private String labelVecesalbat;
    private String labelPorcentaje;

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getJuegos() {
        return juegos;
    }

    public void setJuegos(String juegos) {
        this.juegos = juegos;
    }

    public String getEquipo() {
        return equipo;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    public String getPromedio() {
        return promedio;
    }

    public void setPromedio(String promedio) {
        this.promedio = promedio;
    }

    public int geteID() {
        return eID;
    }

    public void seteID(int eID) {
        this.eID = eID;
    }

    public int getjID() {
        return jID;
    }

    public void setjID(int jID) {
        this.jID = jID;
    }

    public String getLabelScore() {
        return labelScore;
    }

    public void setLabelScore(String labelScore) {
        this.labelScore = labelScore;
    }

    public String getLabelJuegos() {
        return labelJuegos;
    }

    public void setLabelJuegos(String labelJuegos) {
        this.labelJuegos = labelJuegos;
    }

    public String getVecesAlBat() {
        return vecesAlBat;
    }

    public void setVecesAlBat(String vecesAlBat) {
        this.vecesAlBat = vecesAlBat;
    }

    public String getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(String porcentaje) {
        this.porcentaje = porcentaje;
    }

    public String getLabelPorcentaje() {
        return labelPorcentaje;
    }

    public void setLabelPorcentaje(String labelPorcentaje) {
        this.labelPorcentaje = labelPorcentaje;
    }

    public String getLabelVecesalbat() {
        return labelVecesalbat;
    }

    public void setLabelVecesalbat(String labelVecesalbat) {
        this.labelVecesalbat = labelVecesalbat;
    }
}
