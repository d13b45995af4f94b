/*
 * Shared Bluetooth LE constants and helpers: state codes, header bytes, and the service and
 * characteristic UUIDs. splitByteArray cuts a buffer into chunks of at most PAYLOAD_MAX bytes.
 * long2Bytes and bytes2Long turn a long into an 8-byte big-endian array and back, each undoing the
 * other. The two description methods turn Android Bluetooth state and GATT status ints into
 * readable text.
 */
package com.sk.vas.tshare.common.sync.blte;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BTProfile {
    /**
     * Seven LE state codes from 0 to 6. They are separate from the BluetoothProfile state values
     * that getStateDescription takes.
     */
    public static final int BT_LE_NOT_SUPPORTED = 0;
    public static final int BT_LE_ADVERTISE_NOT_SUPPORTED = 1;
    public static final int BT_LE_STATE_OFF = 2;
    public static final int BT_LE_STATE_TURN_OFF = 3;
    public static final int BT_LE_STATE_ON = 4;
    public static final int BT_LE_STATE_TURN_ON = 5;
    public static final int BT_LE_STATE_CONNECTED = 6;



    /**
     * Largest chunk size, in bytes, that splitByteArray produces.
     */
    public static final int PAYLOAD_MAX = 18;

    // Header Codes
    public static final byte HEADER_CONFIRM_REQ = 0x00;
    /**
     * Shares 0x00 with HEADER_CONFIRM_REQ, so the header byte alone cannot tell a confirm request
     * from a confirm response.
     */
    public static final byte HEADER_CONFIRM_RES = 0x00;
    public static final byte HEADER_CALL_STATE_HH = 0x01;
    public static final byte HEADER_CALL_STATE_W = 0x02;
    public static final byte HEADER_CALL_FORWARDED_HH = 0x03;
    public static final byte HEADER_CALL_FORWARDED_W = 0x04;
    /**
     * FCM ID transfer headers: start, data, end and response, with values 5 through 8.
     */
    public static final byte HEADER_FCM_ID_SEND_START = 0x05;
    public static final byte HEADER_FCM_ID_SEND = 0x06;
    public static final byte HEADER_FCM_ID_SEND_END = 0x07;
    public static final byte HEADER_FCM_ID_SEND_RES = 0x08;

    /**
     * One literal feeds both the UUID and ParcelUuid forms below, so the two start out equal.
     */
    private static String STRING_TSHARE_SERVICE_UUID = "00001104-0000-1000-8000-00805F9B34FB";
    public static UUID TSHARE_SERVICE_UUID = UUID.fromString(STRING_TSHARE_SERVICE_UUID);
    public static ParcelUuid TSHARE_SERVICE_PUUID = ParcelUuid.fromString(STRING_TSHARE_SERVICE_UUID);
    public static UUID CHARACTERISTIC_WEARABLE_SEND_UUID = UUID.fromString("275348FB-C14D-4FD5-B434-7C3F351DEA5F");
    public static UUID CHARACTERISTIC_HANDHELD_SEND_UUID = UUID.fromString("BD28E457-4026-4270-A99F-F9BC20182E15");

    /**
     * Reads bytes 0 to 7 as big-endian and ignores any extra bytes. An array shorter than 8 throws
     * ArrayIndexOutOfBoundsException. The & 0xFF undoes sign extension, so byte 0xFF adds 255, not
     * -1. For example, {0,0,0,0,0,0,1,0} gives 1<<8 = 256.
     */
    public static long bytes2Long(byte[] bs){
        long l = 0L;

        l |= ((long)bs[0] & 0xFF)<<56L;
        l |= ((long)bs[1] & 0xFF)<<48L;
        l |= ((long)bs[2] & 0xFF)<<40L;
        l |= ((long)bs[3] & 0xFF)<<32L;
        l |= ((long)bs[4] & 0xFF)<<24L;
        l |= ((long)bs[5] & 0xFF)<<16L;
        l |= ((long)bs[6] & 0xFF)<<8L;
        l |= ((long)bs[7] & 0xFF)<<0L;

        return l;
    }

    /**
     * long를 8byte big-endian 배열로 변환
     */
    public static byte[] long2Bytes(long a){
        // Inverse of bytes2Long. The unsigned shift keeps negative values exact: 256 yields zeros
        // except bytes[6]=1, and -1 yields eight 0xFF bytes.
        byte[] bytes = new byte[8];

        bytes[0] = (byte) ((a >>> 56L) & 0xFFL);
        bytes[1] = (byte) ((a >>> 48L) & 0xFFL);
        bytes[2] = (byte) ((a >>> 40L) & 0xFFL);
        bytes[3] = (byte) ((a >>> 32L) & 0xFFL);
        bytes[4] = (byte) ((a >>> 24L) & 0xFFL);
        bytes[5] = (byte) ((a >>> 16L) & 0xFFL);
        bytes[6] = (byte) ((a >>> 8L) & 0xFFL);
        bytes[7] = (byte) ((a >>> 0L) & 0xFFL);

        return bytes;
    }

    /**
     * Each chunk is a fresh copy. For 40 bytes, 40/18 = 2 full chunks, [0,18) and [18,36), plus a
     * remainder of 40%18 = 4, giving [36,40). Empty input returns an empty list.
     */
    public static List<byte[]> splitByteArray(byte originalByte[]){
        List<byte[]> splittedByteList = new ArrayList<>();

        int numberofArray = originalByte.length/PAYLOAD_MAX;
        int remainderofArray = originalByte.length%PAYLOAD_MAX;

        int start=0,end=0;
        for(int i=0;i<numberofArray;i++){
            end+=PAYLOAD_MAX;
            splittedByteList.add(Arrays.copyOfRange(originalByte,start,end));
            start+=PAYLOAD_MAX;
        }
        // The tail chunk is added only when the length is not a multiple of PAYLOAD_MAX, so no
        // empty chunk is ever added.
        if(remainderofArray > 0){
            splittedByteList.add(Arrays.copyOfRange(originalByte,start,start+remainderofArray));
        }

        return splittedByteList;
    }

    /**
     * Maps the four BluetoothProfile connection states to labels. Any other int, including this
     * class's BT_LE_ codes, falls to the default and gets its raw value appended.
     */
    public static String getStateDescription(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                return "Connected";
            case BluetoothProfile.STATE_CONNECTING:
                return "Connecting";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "Disconnected";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "Disconnecting";
            default:
                return "Unknown State " + state;
        }
    }

    /**
     * Only GATT_SUCCESS gets a name. Every other status falls to the default, so a failure shows
     * up as its raw number.
     */
    public static String getStatusDescription(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "SUCCESS";
            default:
                return "Unknown Status " + status;
        }
    }
}
