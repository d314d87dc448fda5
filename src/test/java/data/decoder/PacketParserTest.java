/*
 * Tests the band packet decoder. A packet is a list of byte values: 0xab at index 0, a length byte
 * at index 2, a non-zero byte at index 3, a type at index 4 and a sub-type at index 5. parse
 * returns a typed record, or null when the header, byte three, type, length or value rules fail.
 * The cases show zero readings and wrong lengths giving null rather than a record.
 */
package data.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.band.BandFeatures;
import app.band.data.BandInfo;
import app.band.data.BloodPressureBean;
import app.band.data.BodyTempBean;
import app.band.data.HourlyMeasureDataBean;
import app.band.data.ImmunityRecord;
import app.band.data.ValueRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {

    private final PacketParser parser = new PacketParser();

    /**
     * Boxes the ints into the List<Integer> that parse takes.
     */
    private static List<Integer> packet(int... values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values) list.add(v);
        return list;
    }

    private Object parse(int... values) {
        return parser.parse(packet(values));
    }

    @Test
    public void onlyHeaderedPacketsWithANonZeroByteThreeDecode() {
        // The header 0xaa instead of 0xab is rejected.
        assertNull(parse(0xaa, 0, 4, 0xff, 0x31, 0x09, 70));
        // A zero byte three is rejected even with a valid heart-rate body.
        assertNull(parse(0xab, 0, 4, 0, 0x31, 0x09, 70));
        // Type 0x82 with zero body bytes gives null.
        assertNull(parse(0xab, 0, 4, 0, 0x82, 0, 0));
        // Type 0x31 with sub-type 0x09 is heart rate, read from index 6.
        assertEquals(70, ((app.band.data.HeartRateBean) parse(0xab, 0, 4, 0xff, 0x31, 0x09, 70)).getHeartRate());
    }

    @Test
    public void realtimeReadingsAndTheirZeroValues() {
        // Sub-type 0x11 gives a plain value record, and 0x22 carries the high then the low
        // pressure.
        assertEquals(97, ((ValueRecord) parse(0xab, 0, 4, 0xff, 0x31, 0x11, 97)).getValue());
        BloodPressureBean bp = (BloodPressureBean) parse(0xab, 0, 5, 0xff, 0x31, 0x22, 130, 85);
        assertEquals(130, bp.getBloodPressureHigh());
        assertEquals(85, bp.getBloodPressureLow());
        // A zero reading is dropped rather than decoded.
        assertNull(parse(0xab, 0, 4, 0xff, 0x31, 0x41, 0));
        // Temperature is the whole byte plus a tenths byte, so 36 and 5 give 36.5. A zero whole
        // part gives null, and type 0x86 reads the same pair from indexes 6 and 7.
        assertEquals(36.5f, ((BodyTempBean) parse(0xab, 0, 5, 0xff, 0x31, 0x81, 36, 5)).getBodyTemp(), 0.001);
        assertNull(parse(0xab, 0, 5, 0xff, 0x31, 0x81, 0, 5));
        assertEquals(37.2f, ((BodyTempBean) parse(0xab, 0, 5, 0xff, 0x86, 0, 37, 2)).getBodyTemp(), 0.001);
        assertNull(parse(0xab, 0, 5, 0xff, 0x86, 0, 0, 2));
        // one-button measurement and battery need their length byte
        assertNull(parse(0xab, 0, 0x0b, 0xff, 0x32, 0, 70, 98, 120, 80));
        // Battery needs the length byte 0x05, and 0x06 is rejected. The level is at index 7.
        assertNull(parse(0xab, 0, 0x06, 0xff, 0x91, 0, 0, 80));
        assertEquals(80, ((app.band.data.BatteryInfo) parse(0xab, 0, 0x05, 0xff, 0x91, 0, 0, 80)).getBatteryLevel());
    }

    @Test
    public void timedRecordsFollowSubTypeLengthAndClock() throws Exception {
        // The clock bytes 24, 3, 5, 14, 30 must give the same instant as this string parsed in the
        // local zone.
        long time = new SimpleDateFormat("yyyyMMddHHmm").parse("202403051430").getTime();
        ValueRecord spo2 = (ValueRecord) parse(0xab, 0, 0x0a, 0xff, 0x51, 0x12, 24, 3, 5, 14, 30, 96);
        assertEquals(96, spo2.getValue());
        assertEquals(time, spo2.getTimeInMillis());
        // The same record with length 0x0b is rejected, and sub-type 0x13 with a zero value is
        // rejected.
        assertNull(parse(0xab, 0, 0x0b, 0xff, 0x51, 0x12, 24, 3, 5, 14, 30, 96));
        assertNull(parse(0xab, 0, 0x0a, 0xff, 0x51, 0x13, 24, 3, 5, 14, 30, 0, 5));

        // The hourly record has no minute byte. Its time is the hour start plus one hour: the
        // half-past time minus 30 minutes plus 60.
        HourlyMeasureDataBean hour = (HourlyMeasureDataBean) parse(0xab, 0, 0x12, 0xff, 0x51, 0x20, 24, 3, 5, 14,
                0x01, 0x02, 0x03, 0, 0, 50, 75, 96, 121, 81);
        assertEquals(time - 30 * 60000 + 60 * 60000, hour.getTimeInMillis());
        // The extra heart rate and the high pressure come from the trailing bytes, 96 and 121.
        assertEquals(96, hour.getHeartRateExtra());
        assertEquals(121, hour.getBloodPressureHigh());

        // The level byte 2 comes first, then the whole and tenths bytes, 7 and 3, giving 7.3. A
        // zero level with a zero whole part gives null.
        ImmunityRecord record = (ImmunityRecord) parse(0xab, 0, 0x0a, 0xff, 0x51, 0x21, 24, 3, 5, 14, 2, 7, 3);
        assertEquals(7.3f, record.getImmunity(), 0.001);
        assertEquals(2, record.getLevel());
        assertNull(parse(0xab, 0, 0x0a, 0xff, 0x51, 0x21, 24, 3, 5, 14, 0, 0, 3));
    }

    @Test
    public void bandInfoReadsOnlyTheBytesItHas() {
        // Sub-type 0xc0 with length 0x0c has no feature bytes. Version bytes 2 and 5 give 2.05,
        // and step length stays false. Sub-type 0xc1 is rejected.
        BandInfo shortInfo = (BandInfo) parse(0xab, 0, 0x0c, 0xff, 0x92, 0xc0, 2, 5, 7, 0, 0, 0, 0, 0, 0);
        assertEquals(2.05f, shortInfo.getFirmwareVersionCode(), 0.0001);
        assertFalse(shortInfo.canSetStepLength);
        assertNull(parse(0xab, 0, 0x0c, 0xff, 0x92, 0xc1, 2, 5, 7, 0, 0, 0, 0, 0, 0));

        // The static flag is reset so the longer packet has to set it.
        BandFeatures.extendedFeatures = false;
        // Length 0x10 adds three feature bytes: 0b110000, band type 12 and 0b110. These enable
        // step length and heart warning and set the static extendedFeatures flag.
        BandInfo ecg = (BandInfo) parse(0xab, 0, 0x10, 0xff, 0x92, 0xc0, 2, 5, 7, 0, 0, 0, 0, 0, 0, 0b110000, 12, 0b110);
        assertTrue(ecg.canSetStepLength && ecg.hasHeartWarn && !ecg.nordic);
        assertEquals(12, ecg.getBandType());
        assertTrue(BandFeatures.extendedFeatures);
        assertTrue(ecg.extraMessageFeature && ecg.hasWeixinSport && !ecg.hasInstagram);

        // Type 0x9b carries only a function byte, and 0b110 sets both temperature flags.
        BandInfo functions = (BandInfo) parse(0xab, 0, 4, 0xff, 0x9b, 0b110);
        assertTrue(functions.hasTiwen && functions.extraTempFeature);
    }
}
