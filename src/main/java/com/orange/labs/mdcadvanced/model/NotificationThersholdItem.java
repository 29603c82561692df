package com.orange.labs.mdcadvanced.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.mdcadvanced.model.Constants.TrafficType;

/**
 * POJO that holds notification item for the Traffic list Fragment
 * implements parecelable to be able to be send between activities
 */
public class NotificationThersholdItem implements Parcelable {

    // the parcelable creator
    public static final Creator<NotificationThersholdItem> CREATOR
            = new Creator<NotificationThersholdItem>() {
        // Parcelable requires this public static field to be named CREATOR; it rebuilds items
        // through the Parcel constructor.
        @Override
        public NotificationThersholdItem createFromParcel(Parcel in) {
            return new NotificationThersholdItem(in);
        }

        @Override
        public NotificationThersholdItem[] newArray(int size) {
            return new NotificationThersholdItem[size];
        }
    };
    // the id of this object in the database
    private long idInDatabase;
    private long notificationNumebr;
    // the threshold is stored in bytes
    private long thersholdBytes;
    // whether this thershold is on or off
    private boolean isOn;
    // the traffic type of this thershold entry
    private TrafficType trafficType;

    public NotificationThersholdItem(long idInDatabase, long notificationnumber,
                                     long thersholdInBytes, boolean isOn, TrafficType trafficType) {
        this.idInDatabase = idInDatabase;
        this.notificationNumebr = notificationnumber;
        this.thersholdBytes = thersholdInBytes;
        this.isOn = isOn;
        this.trafficType = trafficType;
    }

    /**
     * -1 marks an id, number or threshold that has not been set yet. The item starts off, with
     * MOBILE as its traffic type.
     */
    public NotificationThersholdItem() {
        this.idInDatabase = -1;
        this.notificationNumebr = -1;
        this.thersholdBytes = -1;
        this.isOn = false;
        this.trafficType = TrafficType.MOBILE;
    }

    // the parcelable constructor
    public NotificationThersholdItem(Parcel p) {
        // Fields must be read in exactly the order writeToParcel writes them: id, notification
        // number, threshold, on flag, traffic type.
        this.idInDatabase = p.readLong();
        this.notificationNumebr = p.readLong();
        this.thersholdBytes = p.readLong();
        // The flag travels as a byte; any nonzero value reads as true.
        this.isOn = p.readByte() != 0;
        // The enum goes through Java serialization, so a null traffic type that was written reads
        // back as null.
        this.trafficType = (TrafficType) p.readSerializable();
    }

    /**
     * setter for the thershold
     *
     * @param thersholdBytes
     */
    public void setThersholdBytes(long thersholdBytes) {
        this.thersholdBytes = thersholdBytes;
    }

    public void setTrafficType(TrafficType trafficType) {
        this.trafficType = trafficType;
    }

    public long getNotificationNumebr() {
        return notificationNumebr;
    }

    public void setNotificationNumebr(long notificationNumebr) {
        this.notificationNumebr = notificationNumebr;
    }

    public long getThersholdBytes() {

        return thersholdBytes;
    }

    /**
     * @return the traffic type for this item
     */
    public TrafficType getTrafficType() {
        return trafficType;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }

    public void setIdInDatabase(long id) {
        this.idInDatabase = id;
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order or to the field types must be mirrored in the Parcel
        // constructor, or the fields shift on read.
        dest.writeLong(this.idInDatabase);
        dest.writeLong(this.notificationNumebr);
        dest.writeLong(this.thersholdBytes);
        dest.writeByte((byte) (this.isOn ? 1 : 0));
        dest.writeSerializable(this.trafficType);
    }
}
