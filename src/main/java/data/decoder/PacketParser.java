/*
 * Turns a packet, given as a list of integer byte values, into a typed record: heart rate, single
 * values, blood pressure, body temperature, immunity, sleep, hourly totals, current totals,
 * battery or band info. The record type is chosen by values at fixed positions. parse handles only
 * packets whose first element is 0xab and branches on elements 3, 4 and then 5 or 2. For command
 * 0x51 it builds a timestamp from the date bytes and passes the packet and that time to
 * parseTimedRecord, which branches again on elements 5 and 2. Band-info packets also set static
 * flags in BandFeatures. Any packet that matches no case yields null.
 */
package data.decoder;

import android.util.Log;

import app.band.BandFeatures;
import app.band.data.BandInfo;
import app.band.data.BatteryInfo;
import app.band.data.BloodPressureBean;
import app.band.data.BodyTempBean;
import app.band.data.CurrentDataBean;
import app.band.data.HeartRateBean;
import app.band.data.HourlyMeasureDataBean;
import app.band.data.ImmunityBean;
import app.band.data.ImmunityDataBean;
import app.band.data.ImmunityRecord;
import app.band.data.OneButtonMeasurementBean;
import app.band.data.SleepData;
import app.band.data.ValueRecord;
import app.util.TimeFormat;
import app.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Decode data from packets.
 */
public class PacketParser {

    /**
     * Lazily created shared parser. It is written only inside the synchronized getInstance. The
     * class has no other state, so all callers share one stateless decoder.
     */
    public static PacketParser instance;

    public synchronized static PacketParser getInstance() {
        if (instance == null) {
            instance = new PacketParser();
        }
        return instance;
    }


    /**
     * Indexes are read without any length check except in the 0x92 branch. A packet shorter than
     * the index a case reads makes List.get throw IndexOutOfBoundsException. Each switch unboxes
     * an Integer, so a null element throws NullPointerException.
     */
    public Object parse(List<Integer> packet) {
        switch (packet.get(0)) {
            case 0xab:
                // When element 3 is zero, every path through this branch ends at the final return
                // null; the 0x88 case only logs the packet.
                if (packet.get(3) == 0) {
                    switch (packet.get(4)) {
                        case 0x82:
                        case 0x85:
                            switch (packet.get(2)) {
                                case 0x0a:
                                    return null;
                                case 0x0e:
                                    break;
                                case 0x0b:
                                    break;
                                case 0x0d:
                                    break;
                            }
                            break;
                        case 0x88:
                            Log.e("PEIDAI===", packet.toString() + "");
                            Log.e("PEIDAI===", packet.get(2) + "");
                            if (packet.get(2) == 11) {
                                Log.e("PEIDAI===", packet.toString() + "");
                            }

                            break;

                    }
                } else {
                    switch (packet.get(4)) {

                        // Live readings for command 0x31, chosen by sub-type element 5. Each is
                        // stamped with the current phone time, not a time from the packet. The
                        // type field set on each bean distinguishes the paired sub-types.
                        case 0x31:
                            switch (packet.get(5)) {
                                case 0x09:
                                    int heartRate = packet.get(6);
                                    HeartRateBean bean = new HeartRateBean();
                                    bean.setHeartRate(heartRate);
                                    bean.setTimeInMillis(System.currentTimeMillis());
                                    bean.setType(1);
                                    return bean;
                                case 0x0a:
                                    heartRate = packet.get(6);
                                    bean = new HeartRateBean();
                                    bean.setHeartRate(heartRate);
                                    bean.setTimeInMillis(System.currentTimeMillis());
                                    bean.setType(2);
                                    return bean;
                                case 0x11:
                                    int data = packet.get(6);
                                    ValueRecord record = new ValueRecord();
                                    record.setValue(data);
                                    record.setTimeInMillis(System.currentTimeMillis());
                                    record.setType(1);
                                    return record;
                                case 0x12:
                                    data = packet.get(6);
                                    record = new ValueRecord();
                                    record.setValue(data);
                                    record.setTimeInMillis(System.currentTimeMillis());
                                    record.setType(2);
                                    return record;
                                case 0x21:
                                    int high = packet.get(6);
                                    int low = packet.get(7);
                                    BloodPressureBean bloodPressureBean = new BloodPressureBean();
                                    bloodPressureBean.setBloodPressureHigh(high);
                                    bloodPressureBean.setBloodPressureLow(low);
                                    bloodPressureBean.setType(1);
                                    return bloodPressureBean;
                                case 0x22:
                                    high = packet.get(6);
                                    low = packet.get(7);
                                    bloodPressureBean = new BloodPressureBean();
                                    bloodPressureBean.setBloodPressureHigh(high);
                                    bloodPressureBean.setBloodPressureLow(low);
                                    bloodPressureBean.setType(2);
                                    return bloodPressureBean;
                                case 0x41:
                                    int immunityValue = packet.get(6);
                                    // A zero reading is treated as no measurement and yields null
                                    // instead of a bean.
                                    if (immunityValue != 0)
                                        return new ImmunityDataBean(immunityValue, System.currentTimeMillis());
                                    else return null;

                                case 0x81:
                                    // The whole part of the temperature is element 6 and the
                                    // tenths are element 7, so 36 and 5 give 36 + 5/10.0f = 36.5.
                                    // A zero whole part returns null.
                                    float bodyTemp2 = packet.get(6) + packet.get(7) / 10.0f;
                                    Log.e("bodytem==", packet.get(6) + "===" + packet.get(7));
                                    if (packet.get(6) != 0)
                                        return new BodyTempBean(bodyTemp2, System.currentTimeMillis());
                                    return null;
                            }
                            break;
                        case 0x32:
                            // Command 0x32 is keyed on element 2, not element 5. Only 0x0a yields
                            // the combined heart-rate and blood-pressure bean; any other value
                            // falls through to null.
                            switch (packet.get(2)) {
                                case 0x0a:
                                    int heartRate = packet.get(6);
                                    int heartRate2 = packet.get(7);
                                    int high = packet.get(8);
                                    int low = packet.get(9);
                                    OneButtonMeasurementBean oneButtonMeasurementBean = new OneButtonMeasurementBean();
                                    oneButtonMeasurementBean.setHeartRate(heartRate);
                                    oneButtonMeasurementBean.setHeartRateTail(heartRate2);
                                    oneButtonMeasurementBean.setBloodPressureH(high);
                                    oneButtonMeasurementBean.setBloodPressureL(low);
                                    oneButtonMeasurementBean.setTimeInMillis(System.currentTimeMillis());
                                    return oneButtonMeasurementBean;
                            }
                            break;
                        // Timed record: elements 6 to 10 are year offset, month, day, hour and
                        // minute. A year byte n becomes 2000 + n, and the other fields are
                        // zero-padded to two digits to fit the yyyyMMddHHmm pattern.
                        case 0x51:
                            int year = packet.get(6) + 2000;
                            int month = packet.get(7);
                            int day = packet.get(8);
                            int hour = packet.get(9);
                            int min = packet.get(10);
                            String dtmsg = year + String.format("%02d", month) + String.format("%02d", day)

                                    + String.format("%02d", hour) + String.format("%02d", min);
                            // If parsing throws, time stays 0 and the record is stamped at the
                            // epoch. SimpleDateFormat is lenient by default, so an out-of-range
                            // field such as month 13 rolls over instead of throwing. The formatter
                            // uses the device's default time zone.
                            long time = 0;
                            // Sub-type 0x18 carries seconds in element 11, so two more digits are
                            // appended and the 14-digit pattern is used. That is the path
                            // parseTimedRecord's 0x18 branch relies on for a second-precise time.
                            if (packet.get(5) == 0x18) {
                                int sec = packet.get(11);
                                dtmsg += String.format("%02d", sec);
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                try {
                                    time = formatter.parse(dtmsg).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
                                try {
                                    time = formatter.parse(dtmsg).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Either branch hands the packet to parseTimedRecord with the decoded
                            // time, whatever the BandFeatures flags hold.
                            if(BandFeatures.continuousModeOptimized || BandFeatures.extendedFeatures){
                                return parseTimedRecord(packet, time);
                            }
                           return parseTimedRecord(packet, time);

                        // Sleep segment with the same date layout as 0x51 but always minute
                        // precision. Elements 11 to 13 follow the date: an id byte and a two-byte
                        // duration.
                        case 0x52:
                            year = packet.get(6) + 2000;
                            month = packet.get(7);
                            day = packet.get(8);
                            hour = packet.get(9);
                            min = packet.get(10);
                            dtmsg = year + String.format("%02d", month) + String.format("%02d", day)

                                    + String.format("%02d", hour) + String.format("%02d", min);
                            time = 0;
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
                            try {
                                time = formatter.parse(dtmsg).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            int sleepId,sleepTime;
                            sleepId = packet.get(11);
                            // The two duration bytes are combined big-endian: 1 and 44 give 1*256
                            // + 44 = 300.
                            sleepTime = packet.get(12) * 16 * 16 + packet.get(13);
                            SleepData sleepData = new SleepData();
                            sleepData.setSleepId(sleepId);
                            sleepData.setSleepTime(sleepTime);
                            sleepData.setTimeInMillis(time);
                            return sleepData;

                        case 0x86:
                            float bodyTemp = packet.get(6) + packet.get(7) / 10.0f;
                            Log.e("bodytem======0x86==", packet.get(6) + "===" + packet.get(7));
                            // A zero whole part breaks out of the switch, so the method returns
                            // null.
                            if (packet.get(6) != 0)
                                return new BodyTempBean(bodyTemp, System.currentTimeMillis());
                            break;
                        case 0x84:
                            int heartRate = packet.get(6);
                            HeartRateBean heartRateBean = new HeartRateBean();
                            heartRateBean.setHeartRate(heartRate);
                            heartRateBean.setTimeInMillis(System.currentTimeMillis());
                            heartRateBean.setType(3);
                            return heartRateBean;
                        case 0x91:

                            // Battery level is read from element 7, and only when element 2 is
                            // 0x05.
                            switch (packet.get(2)) {
                                case 0x05:
                                    BatteryInfo batteryInfo = new BatteryInfo();
                                    batteryInfo.setBatteryLevel(packet.get(7));
                                    return batteryInfo;
                            }

                            break;


                        // Band info is decoded only when element 3 is 0xff and element 5 is 0xc0;
                        // otherwise the case breaks and null is returned.
                        case 0x92:
                            //手环信息
                            if (packet.get(3) == 0xff && packet.get(5) == 0xc0) {
                                BandInfo bandInfo = new BandInfo();
                                // Element 6 gives the whole part of the firmware version and
                                // element 7 the hundredths, so 2 and 15 give 2.15.
                                bandInfo.setFirmwareVersionCode(packet.get(6) + packet.get(7) / 100f);
                                bandInfo.setBandVersionCode(packet.get(8));
                                // Elements 15, 16 and 17 are optional, and each size check guards
                                // the read that follows. A shorter packet leaves those BandInfo
                                // fields at whatever BandInfo itself sets them to.
                                if (packet.size() > 15) {
                                    int tmp = packet.get(15);
                                    // The flag polarity differs by bit. Bits 0, 1, 2, 3 and 5 set
                                    // their flag when the bit is clear, while bits 4 and 6 set
                                    // theirs when the bit is set. For example, tmp = 0x05 makes
                                    // canSetStepLength and extraSleepFeature false and
                                    // canSetSleepTime true.
                                    bandInfo.setCanSetStepLength(((tmp >> 0) & 0x01) == 0);
                                    bandInfo.setCanSetSleepTime(((tmp >> 1) & 0x01) == 0);
                                    bandInfo.setExtraSleepFeature(((tmp >> 2) & 0x01) == 0);
                                    bandInfo.setHasPagesManager(((tmp >> 3) & 0x01) == 0);
                                    bandInfo.setHasHeartWarn(((tmp >> 4) & 0x01) == 1);

                                    bandInfo.setNordic(((tmp >> 5) & 0x01) == 0);
                                    bandInfo.setNeedPhoneSerialNumber(((tmp >> 6) & 0x01) == 1);

                                }
                                if (packet.size() > 16) {
                                    bandInfo.setBandType(packet.get(16));
                                    String str="普通手环888";
                                    // The band type sets exactly one static flag: 11, 13, 14 or 15
                                    // sets continuousModeOptimized, 12 sets extendedFeatures, and
                                    // any other value sets sleepStatsOptimized. Nothing here
                                    // resets a flag, so flags set by an earlier packet stay true.
                                    if (bandInfo.getBandType() == 11 || bandInfo.getBandType() == 13 || bandInfo.getBandType() == 14 || bandInfo.getBandType() == 15) {
                                       BandFeatures.continuousModeOptimized = true;
                                        str="带连续心率的手环";
                                    }else if(bandInfo.getBandType() == 12){
                                        BandFeatures.extendedFeatures=true;
                                        //心电手环
                                        str="心电手环000";
                                    }else{
                                       BandFeatures.sleepStatsOptimized = true;
                                    }
                                    Log.e("currentdata",str);
                                    if (packet.size() > 17) {
                                        int tmp = packet.get(17);
                                        // Unlike byte 15, every flag taken from element 17 is true
                                        // when its bit is set.
                                        bandInfo.setHasInstagram(((tmp >> 0) & 0x01) == 1);
                                        bandInfo.setExtraMessageFeature(((tmp >> 1 ) & 0x01) == 1);
                                        bandInfo.setHasWeixinSport(((tmp >> 2 ) & 0x01) == 1);
                                        bandInfo.setHeartRateSaveBattery(((tmp >> 3) & 0x01) == 1);
                                        bandInfo.setHeartRateHongwai(((tmp >> 4) & 0x01) == 1);
                                        bandInfo.setMoreMessage(((tmp>>5) &0x01)==1);
                                    }
                                }
                                return bandInfo;
                            }
                            break;
                        case 0x9b:

                            // Element 5 is a bitmask: 0x02 sets hasTiwen and 0x04 sets
                            // extraTempFeature, so 0x06 sets both. The returned BandInfo carries
                            // only these two fields from this packet.
                            BandInfo bandInfo = new BandInfo();
                            bandInfo.setHasTiwen((packet.get(5) & 0x02) == 0x02);
                            bandInfo.setExtraTempFeature((packet.get(5) & 0x04) == 0x04);
                            return bandInfo;
                    }
                }
                break;
        }
        return null;
    }

    /**
     * Called from parse for command 0x51 with the time decoded from elements 6 to 10 or 6 to 11.
     * Branches are tried in order, and the first match on element 5, and for most branches element
     * 2, decides the result. The single-value branches read from element 11 onward because the
     * date fills the earlier bytes. The 0x20 and 0x21 branches build their own time, and 0x08 uses
     * the current time, so those ignore the time argument. No match returns null.
     */
    public final Object parseTimedRecord(List<Integer> packet, long time) {
        Object result = null;
        // Stored readings get type 0, separating them from the live readings parse builds for
        // command 0x31.
        if (packet.get(5) == 0x11 && packet.get(2) == 0x0a) {
            int heartRate = packet.get(11);
            HeartRateBean heartRateBean = new HeartRateBean();
            heartRateBean.setTimeInMillis(time);
            heartRateBean.setHeartRate(heartRate);
            heartRateBean.setType(0);
            return heartRateBean;
        }
        else if (packet.get(5) == 0x12 && packet.get(2) == 0x0a) {
            int data = packet.get(11);
            ValueRecord valueRecord = new ValueRecord();
            valueRecord.setValue(data);
            valueRecord.setTimeInMillis(time);
            valueRecord.setType(0);
            return valueRecord;
        } else if (packet.get(5) == 0x14 && packet.get(2) == 0x0a) {
            int high = packet.get(11);
            int low = packet.get(12);
            BloodPressureBean bloodPressureBean = new BloodPressureBean();
            bloodPressureBean.setBloodPressureHigh(high);
            bloodPressureBean.setBloodPressureLow(low);
            bloodPressureBean.setTimeInMillis(time);
            bloodPressureBean.setType(0);
            return bloodPressureBean;
        } else if (packet.get(5) == 0x20) {
            // Hourly summary: its date has no minute field, so the hour is followed by a single
            // "0" before TimeUtil.parseTime.
            int year = packet.get(6) + 2000;
            int month = packet.get(7);
            int day = packet.get(8);
            int hour = packet.get(9);
            String dtmsg = year + String.format("%02d", month) + String.format("%02d", day)

                    + String.format("%02d", hour) + "0";
            long time0 = TimeUtil.parseTime(dtmsg);
            // Steps and calories are 24-bit big-endian values. For example, bytes 0x01, 0x00 and
            // 0x10 give 65536 + 0 + 16 = 65552.
            int step = (packet.get(10) << (8 * 2)) + (packet.get(11) << 8) + packet.get(12);
            int cal = (packet.get(13) << (8 * 2)) + (packet.get(14) << 8) + packet.get(15);
            int heart = packet.get(16);
            int immunity = packet.get(17);
            int sys = packet.get(18);
            int dia = packet.get(19);

            HourlyMeasureDataBean measureDataBean = new HourlyMeasureDataBean();
            measureDataBean.setSteps(step);
            measureDataBean.setCalory(cal);
            measureDataBean.setHeartRate(heart);
            // Element 17, read into a local named immunity, is stored as the heart-rate extra
            // value.
            measureDataBean.setHeartRateExtra(immunity);
            measureDataBean.setBloodPressureHigh(sys);
            measureDataBean.setBloodPressureLow(dia);
            // The record is stamped one hour after the parsed start hour.
            measureDataBean.setTimeInMillis(time0 + TimeUtil.ONE_HOUR_MS);


            return measureDataBean;
        } else if (packet.get(5) == 0x08 && packet.get(2) == 0x0E) {
            //实时数据
            int step = (packet.get(6) << (8 * 2)) + (packet.get(7) << 8) + packet.get(8);
            int cal = (packet.get(9) << (8 * 2)) + (packet.get(10) << 8) + packet.get(11);
            // Each sleep figure combines two bytes as first*60 + second, so 2 and 15 give 135. The
            // value from elements 12 and 13 goes to shallow sleep and the value from 14 and 15
            // goes to deep sleep.
            int dsleep = packet.get(12) * 60 + packet.get(13);
            int signsleep = packet.get(14) * 60 + packet.get(15);
            int wake = packet.get(16);
            CurrentDataBean currentDataBean = new CurrentDataBean();
            currentDataBean.setSteps(step);
            currentDataBean.setCalory(cal);
            currentDataBean.setShallowSleep(dsleep);
            currentDataBean.setDeepSleep(signsleep);
            currentDataBean.setWakeupTimes(wake);
            currentDataBean.setTimeInMillis(System.currentTimeMillis());
            return currentDataBean;
        } else if ((packet.get(5) == 0x13) && (packet.get(2) == 0x0a)) {
            // Whole part from element 11, tenths from element 12, as in parse. A zero whole part
            // returns null rather than a bean.
            float bodyTemp = packet.get(11) + packet.get(12) / 10.0f;
            if (packet.get(11) != 0)
                return new BodyTempBean(bodyTemp, time);
            else
                return null;

        } else if (packet.get(5) == 0x18) {
            Log.e("打点", TimeFormat.formatTime(time));
            // This branch only marks a point in time: the ImmunityBean holds the decoded time and
            // nothing from the value bytes.
            result = new ImmunityBean(time);
        } else if (packet.get(5) == 0x21) {

            // Same hour-level date string as the 0x20 branch. The record uses that parsed hour,
            // not the time argument.
            int year = packet.get(6) + 2000;
            int month = packet.get(7);
            int day = packet.get(8);
            int hour = packet.get(9);
            String dtmsg = year + String.format("%02d", month) + String.format("%02d", day)

                    + String.format("%02d", hour) + "0";
            long time0 = TimeUtil.parseTime(dtmsg);
            int immunityLevel = packet.get(10);
            // Element 10 is the level, and elements 11 and 12 are the whole and tenths parts of
            // the value. A record is built only if the level or the whole part is non-zero;
            // otherwise result stays null.
            float immunity = packet.get(11) + packet.get(12) / 10.0f;
            if (packet.get(11) != 0 || packet.get(10) != 0)
                result = new ImmunityRecord(immunity, immunityLevel, time0);
            Log.e("mianyiyi===", immunityLevel + "");
        }
        return result;
    }

}
