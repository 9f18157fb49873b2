package com.syterex.oaid;

/**
 * Stand-in for the device-identifier package's ID bean: the OAID, VAID, AAID and IMEI that
 * DemoHelper collects.
 */
public class BRIdSupplier {

    private String oaid;
    private String vaid;
    private String aaid;
    private String imei;

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
