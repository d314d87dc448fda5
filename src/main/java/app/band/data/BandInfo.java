/*
 * Holds the capability and version details of one band as public fields that start at false or 0
 * until set. Every field except firmwareVersionCode has a plain setter; firmwareVersionCode also
 * has a getter, and so does bandType, while every other field is read through direct field access.
 * No setter checks or converts its argument, and nothing keeps the fields consistent with each
 * other, so any combination of flags can be stored. Because the fields are public, a direct
 * assignment and a setter call have the same effect, and code reading the object sees whichever
 * happened last.
 */
package app.band.data;

public class BandInfo {
    public int bandVersionCode;

    /**
     * Kept as a float, unlike the int bandVersionCode, so a fractional version such as 1.5 is kept
     * and printed as it is.
     */
    public float firmwareVersionCode;

    public boolean canSetStepLength;

    public boolean canSetSleepTime;

    public boolean extraSleepFeature;

    public boolean hasWeixinSport;

    public boolean hasHeartWarn;

    public boolean nordic;

    public boolean needPhoneSerialNumber;

    /**
     * An integer code with a getter and a setter. No range is enforced, so any int is stored
     * unchanged.
     */
    public int bandType;

    public boolean hasPagesManager;

    public boolean hasInstagram;

    public boolean extraMessageFeature;

    public boolean heartRateSaveBattery;

    public boolean heartRateHongwai;

    public boolean moreMessage;

    public boolean hasTiwen;

    public boolean extraTempFeature;

    /**
     * One of only two getters; the remaining fields are read directly.
     */
    public int getBandType() {
        return bandType;
    }

    public float getFirmwareVersionCode() {
        return firmwareVersionCode;
    }

    public void setBandType(int bandType) {
        this.bandType = bandType;
    }

    public void setBandVersionCode(int bandVersionCode) {
        this.bandVersionCode = bandVersionCode;
    }

    public void setExtraSleepFeature(boolean extraSleepFeature) {
        this.extraSleepFeature = extraSleepFeature;
    }

    public void setCanSetSleepTime(boolean canSetSleepTime) {
        this.canSetSleepTime = canSetSleepTime;
    }

    public void setCanSetStepLength(boolean canSetStepLength) {
        this.canSetStepLength = canSetStepLength;
    }

    public void setFirmwareVersionCode(float firmwareVersionCode) {
        this.firmwareVersionCode = firmwareVersionCode;
    }

    public void setHasHeartWarn(boolean hasHeartWarn) {
        this.hasHeartWarn = hasHeartWarn;
    }

    public void setHasInstagram(boolean hasInstagram) {
        this.hasInstagram = hasInstagram;
    }

    public void setExtraMessageFeature(boolean extraMessageFeature) {
        this.extraMessageFeature = extraMessageFeature;
    }

    public void setExtraTempFeature(boolean extraTempFeature) {
        this.extraTempFeature = extraTempFeature;
    }

    public void setHasPagesManager(boolean hasPagesManager) {
        this.hasPagesManager = hasPagesManager;
    }

    public void setHasTiwen(boolean hasTiwen) {
        this.hasTiwen = hasTiwen;
    }

    public void setHasWeixinSport(boolean hasWeixinSport) {
        this.hasWeixinSport = hasWeixinSport;
    }

    public void setHeartRateHongwai(boolean heartRateHongwai) {
        this.heartRateHongwai = heartRateHongwai;
    }

    public void setHeartRateSaveBattery(boolean heartRateSaveBattery) {
        this.heartRateSaveBattery = heartRateSaveBattery;
    }

    public void setMoreMessage(boolean moreMessage) {
        this.moreMessage = moreMessage;
    }

    public void setNeedPhoneSerialNumber(boolean needPhoneSerialNumber) {
        this.needPhoneSerialNumber = needPhoneSerialNumber;
    }

    public void setNordic(boolean nordic) {
        this.nordic = nordic;
    }

    /**
     * Builds one line from every field in declaration order. It reads the fields, not the getters,
     * so it shows values assigned directly as well as those set through setters.
     */
    @Override
    public String toString() {
        return "BandInfo{" +
                "bandVersionCode=" + bandVersionCode +
                ", firmwareVersionCode=" + firmwareVersionCode +
                ", canSetStepLength=" + canSetStepLength +
                ", canSetSleepTime=" + canSetSleepTime +
                "" + extraSleepFeature +
                ", hasWeixinSport=" + hasWeixinSport +
                ", hasHeartWarn=" + hasHeartWarn +
                ", nordic=" + nordic +
                ", needPhoneSerialNumber=" + needPhoneSerialNumber +
                ", bandType=" + bandType +
                ", hasPagesManager=" + hasPagesManager +
                ", hasInstagram=" + hasInstagram +
                "" + extraMessageFeature +
                ", heartRateSaveBattery=" + heartRateSaveBattery +
                ", heartRateHongwai=" + heartRateHongwai +
                ", moreMessage=" + moreMessage +
                ", hasTiwen=" + hasTiwen +
                "" + extraTempFeature +
                '}';
    }
}
