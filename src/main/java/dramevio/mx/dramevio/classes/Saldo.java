/*
 * Holds a balance summary: balance, overdue amount, charges, payments, discounts, a status text,
 * the latest movement's date, amount, concept and reference, and a list of SaldoDetalleItem
 * entries. All amounts are stored as text and no arithmetic links them, so saldo is never checked
 * against cargos, pagos and descuentos here.
 */
package dramevio.mx.dramevio.classes;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////
// Clase que contiene toda la información de un saldo

public class Saldo {
    /**
     * Amounts are Strings, so any numeric use needs parsing by the caller, and a null or
     * non-numeric value is stored as given.
     */
    private String saldo;
    private String vencido;
    private String cargos;
    private String pagos;
    private String descuentos;
    private String situacion;
    /**
     * The four ultimo fields are independent; setting one latest value leaves the rest as they
     * were.
     */
    private String ultimo_fecha;
    private String ultimo_monto;
    private String ultimo_concepto;
    private String ultimo_referencia;
    /**
     * Null until setDetalleItems runs; the setter keeps the caller's list reference, so later
     * changes to that list show through getDetalleItems.
     */
    private ArrayList<SaldoDetalleItem> detalleItems;

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getVencido() {
        return vencido;
    }

    public void setVencido(String vencido) {
        this.vencido = vencido;
    }

    public String getCargos() {
        return cargos;
    }

    public void setCargos(String cargos) {
        this.cargos = cargos;
    }

    public String getPagos() {
        return pagos;
    }

    public void setPagos(String pagos) {
        this.pagos = pagos;
    }

    public String getDescuentos() {
        return descuentos;
    }

    public void setDescuentos(String descuentos) {
        this.descuentos = descuentos;
    }

    public String getSituacion() {
        return situacion;
    }

    public void setSituacion(String situacion) {
        this.situacion = situacion;
    }

    public String getUltimo_fecha() {
        return ultimo_fecha;
    }

    public void setUltimo_fecha(String ultimo_fecha) {
        this.ultimo_fecha = ultimo_fecha;
    }

    public String getUltimo_monto() {
        return ultimo_monto;
    }

    public void setUltimo_monto(String ultimo_monto) {
        this.ultimo_monto = ultimo_monto;
    }

    public String getUltimo_concepto() {
        return ultimo_concepto;
    }

    public void setUltimo_concepto(String ultimo_concepto) {
        this.ultimo_concepto = ultimo_concepto;
    }

    public String getUltimo_referencia() {
        return ultimo_referencia;
    }

    public void setUltimo_referencia(String ultimo_referencia) {
        this.ultimo_referencia = ultimo_referencia;
    }

    public ArrayList<SaldoDetalleItem> getDetalleItems() {
        return detalleItems;
    }

    public void setDetalleItems(ArrayList<SaldoDetalleItem> detalleItems) {
        this.detalleItems = detalleItems;
    }
}
