/*
 * Holds one day-record entry as plain fields with getters and setters. It can be copied with clone
 * or written by Java serialization. Amounts are kept twice: as entered with their unit, and in ml
 * or g, as UnitUtils.getVolumeValueInStandardUnit and getWeaningValueInStandardUnit compute them.
 * Nothing here keeps each pair in step, so a caller that changes one value must also set the
 * other. Which fields carry meaning depends on type.
 */
package obvetra.application.evvolin.data;

import java.io.Serializable;

/**
 * One record of the baby's day.
 */
public class DailyRecordItem implements Serializable, Cloneable {
    /**
     * Fixed so that serialized records still read back after compatible field changes. Changing it
     * makes records serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * breast_feeding, pumped_milk, pumping, dried_milk, weaning, diaper, bath, etc, sleep, hospital,
     * temperature, medicine, snack, milk, water or play.
     */
    private String type;
    /**
     * Start time.
     */
    private long millis;
    /**
     * End time, on the same scale as millis.
     */
    private long endMillis;
    /**
     * Minutes; the left side for breast feeding.
     */
    private int spentTime;
    /**
     * Minutes of the right side for breast feeding.
     */
    private int spentTime2;
    /**
     * "L", "R", "LR" (one side then the other, times add) or "BL=R" (both at once, the longer
     * time counts).
     */
    private String position;
    /**
     * In volumeUnit.
     */
    private float amount;
    /**
     * Read together with amount. setAmountWithUnit sets both in one call.
     */
    private String volumeUnit;
    /**
     * The amount in ml (or g for a weight).
     */
    private float amountStd;
    /**
     * Per-side amounts, each with its own Std field. None of them is derived here from amount or
     * from each other.
     */
    private float leftAmount;
    private float leftAmountStd;
    private float rightAmount;
    private float rightAmountStd;
    private String itemName;
    private String memo;
    /**
     * Id of the picture on the server.
     */
    private String imageId;
    /**
     * Above 0 while not synced.
     */
    private int dirty;
    /**
     * Stored as given. No setter here touches dirty or updatedAt, so the caller marks each change
     * itself.
     */
    private long updatedAt;
    /**
     * "yyyy-MM-dd" of the day the record counts for.
     */
    private String targetDate;
    /**
     * Sleep type: "night" or "nap".
     */
    private String sleep;
    /**
     * "pee", "poo" or "both".
     */
    private String waste;
    private String pooColor;
    private String pooState;
    private String hospitalType;
    /**
     * JSON of OptionHospital.
     */
    private String hospitalDetails;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public int getSpentTime() {
        return spentTime;
    }

    public void setSpentTime(int spentTime) {
        this.spentTime = spentTime;
    }

    public int getSpentTime2() {
        return spentTime2;
    }

    public void setSpentTime2(int spentTime2) {
        this.spentTime2 = spentTime2;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Stored as given; a value outside the listed forms is not rejected here.
     */
    public void setPosition(String position) {
        this.position = position;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public float getAmountStd() {
        return amountStd;
    }

    public void setAmountStd(float amountStd) {
        this.amountStd = amountStd;
    }

    public float getLeftAmount() {
        return leftAmount;
    }

    public void setLeftAmount(float leftAmount) {
        this.leftAmount = leftAmount;
    }

    public float getLeftAmountStd() {
        return leftAmountStd;
    }

    public void setLeftAmountStd(float leftAmountStd) {
        this.leftAmountStd = leftAmountStd;
    }

    public float getRightAmount() {
        return rightAmount;
    }

    public void setRightAmount(float rightAmount) {
        this.rightAmount = rightAmount;
    }

    public float getRightAmountStd() {
        return rightAmountStd;
    }

    public void setRightAmountStd(float rightAmountStd) {
        this.rightAmountStd = rightAmountStd;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getDirty() {
        return dirty;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTargetDate() {
        return targetDate;
    }

    /**
     * Stored as given, with no check that it is yyyy-MM-dd or that it matches millis.
     */
    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getWaste() {
        return waste;
    }

    public void setWaste(String waste) {
        this.waste = waste;
    }

    public String getPooColor() {
        return pooColor;
    }

    public void setPooColor(String pooColor) {
        this.pooColor = pooColor;
    }

    public String getPooState() {
        return pooState;
    }

    public void setPooState(String pooState) {
        this.pooState = pooState;
    }

    public String getHospitalType() {
        return hospitalType;
    }

    public void setHospitalType(String hospitalType) {
        this.hospitalType = hospitalType;
    }

    public String getHospitalDetails() {
        return hospitalDetails;
    }

    /**
     * The JSON text is not parsed here, so malformed JSON only shows up when it is read back as
     * OptionHospital.
     */
    public void setHospitalDetails(String hospitalDetails) {
        this.hospitalDetails = hospitalDetails;
    }

    /**
     * Sets the value and its unit together, so the pair never holds a value labelled with the
     * wrong unit. amountStd is left as it was and must be set separately.
     */
    public void setAmountWithUnit(float amount, String volumeUnit) {
        this.amount = amount;
        this.volumeUnit = volumeUnit;
    }

    /**
     * Made public so code outside the class can copy a record. super.clone copies field by field,
     * and every field is a primitive or an immutable String, so changing the copy leaves the
     * original as it was.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
