/*
 * Holds a team's summary line: stage, group, several point totals with a tag, a streak text with
 * its colour, two int flags and ten game and goal counters. Every counter is text, so sums or
 * comparisons have to be done by callers after parsing.
 */
package dramevio.mx.dramevio.classes;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un resumen

public class Resumen {
    private String etapa;
    private String grupo;
    /**
     * ptsreg, ptsadm and pts are three stored texts; pts is not computed from the other two here,
     * so each must be set on its own.
     */
    private String ptsreg;
    private String ptsadm;
    private String pts;
    private String ptsTag;
    /**
     * racha and colorRacha are separate fields; setting a streak leaves its colour unchanged.
     */
    private String racha;
    private String colorRacha;
    /**
     * Both flags are plain ints with no allowed values checked; they start at 0 on a new object.
     */
    private int flagEmp;
    private int flagAdm;
    /**
     * One declaration creates ten String fields, all null until their setters run; getJj through
     * getAcTag map one to one onto them, and afTag and acTag are kept apart from af and ac.
     */
    private String jj,jg,je,eg,ep,jp,af,ac,afTag,acTag;

    public String getEtapa() {
        return etapa;
    }

    public void setEtapa(String etapa) {
        this.etapa = etapa;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getPtsreg() {
        return ptsreg;
    }

    public void setPtsreg(String ptsreg) {
        this.ptsreg = ptsreg;
    }

    public String getPtsadm() {
        return ptsadm;
    }

    public void setPtsadm(String ptsadm) {
        this.ptsadm = ptsadm;
    }

    public String getPts() {
        return pts;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getPtsTag() {
        return ptsTag;
    }

    public void setPtsTag(String ptsTag) {
        this.ptsTag = ptsTag;
    }

    public String getRacha() {
        return racha;
    }

    public void setRacha(String racha) {
        this.racha = racha;
    }

    public String getColorRacha() {
        return colorRacha;
    }

    public void setColorRacha(String colorRacha) {
        this.colorRacha = colorRacha;
    }

    public int getFlagEmp() {
        return flagEmp;
    }

    public void setFlagEmp(int flagEmp) {
        this.flagEmp = flagEmp;
    }

    public int getFlagAdm() {
        return flagAdm;
    }

    public void setFlagAdm(int flagAdm) {
        this.flagAdm = flagAdm;
    }

    public String getJj() {
        return jj;
    }

    public void setJj(String jj) {
        this.jj = jj;
    }

    public String getJg() {
        return jg;
    }

    public void setJg(String jg) {
        this.jg = jg;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public String getEg() {
        return eg;
    }

    public void setEg(String eg) {
        this.eg = eg;
    }

    public String getEp() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public String getJp() {
        return jp;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public String getAf() {
        return af;
    }

    public void setAf(String af) {
        this.af = af;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getAfTag() {
        return afTag;
    }

    public void setAfTag(String afTag) {
        this.afTag = afTag;
    }

    public String getAcTag() {
        return acTag;
    }

    public void setAcTag(String acTag) {
        this.acTag = acTag;
    }
}
