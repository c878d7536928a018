package cn.zenmerel.uartlib.gpio;

import android.hardware.usb.UsbDevice;

import cn.zenmerel.uartlib.base.gpio.GPIO_All_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.exception.GPIOException;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.transfer2.SerialConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GPIO operations for USB serial chips.
 *
 * <p>Reads GPIO state with vendor requests 0xAD and 0xA9 and writes it with 0xAA, 0xAB and 0xAC.</p>
 *
 * <p>Throws {@link GPIOException} if chip type is unknown or GPIO unsupported.</p>
 */
public class GpioController {
    /**
     * Vendor request codes passed to UsbTransfer. 0x5F is read only by detectChipType. 0xAD and
     * 0xA9 are read before every decode and before every write. 0xAB, 0xAA and 0xAC are the three
     * write requests.
     */
    private static int CHIP_TYPE_REG =0x5F;
    private static int GPIO_WRITE_REG_A=0xab;
    private static int GPIO_INFO_REG=0xa9;
    private static int GPIO_ENABLE_INFO_REG = 0xad;
    private static int GPIO_WRITE_REG_B=0xaa;
    private static int GPIO_WRITE_REG_C=0xac;
    /** Chip model per USB device, read by detectChipType and cleared by forgetDevice. */
    private static ConcurrentHashMap<UsbDevice, ChipModel> chipTypeCache = new ConcurrentHashMap<>();
    /**
    * Read and decode GPIO status from hardware.
    *
    * For CH344: delegates to ChipGpioControlEx.
    *
    * Otherwise reads GPIO_ENABLE_INFO_REG(0xAD) and GPIO_INFO_REG(0xA9)
    * and decodes the per-chip bit layout into GPIO_All_Status bitmasks.
    *
    * @param conn serial connection
    * @param chipModel Previously detected chip model
    * @return Decoded GPIO status
    */
   private static GPIO_All_Status readGpioStatus(SerialConnection conn, ChipModel chipModel) throws GPIOException {
       // These masks are indexed by GPIO number, with bit n meaning GPIOn. They start at zero, so
       // a pin the model does not map, or a model with no branch below, reads as disabled, IN,
       // LOW.
       short gpioEnable = 0;
       short gpioDir = 0;
       short gpioVal = 0;
       int reg = 0;

       // CH344L and CH344Q use another layout that ChipGpioControlEx handles entirely, so none of
       // the reads below is issued for them.
       if (chipModel == ChipModel.CHIP_CH344L
               || chipModel == ChipModel.CHIP_CH344Q) {
           return ChipGpioControlEx.readAllStatus(conn);
       } else {
           // One 8-byte buffer serves both reads. From the enable request, bytes 0 to 2 are ports
           // A, B and C. From the info request, bytes 0 to 2 are direction and bytes 3 to 5 are
           // value. The enable bytes must be copied out before the second read overwrites the
           // buffer.
           byte[] api_bytes = new byte[8];
           //read gpio enable info
           reg = GPIO_ENABLE_INFO_REG;
           int retval = UsbTransfer.vendorRead(conn, reg, 0, 0,api_bytes);
           // Only a negative result counts as failure. A failed read throws rather than returning
           // partial status.
           if(retval < 0){
               throw new GPIOException("failed to obtain chip GPIO enable status");
           }
           byte bitA = api_bytes[0];
           byte bitB = api_bytes[1];
           byte bitC = api_bytes[2];

           //read gpio info
           reg = GPIO_INFO_REG;
           retval = UsbTransfer.vendorRead(conn,reg, 0, 0,api_bytes);
           if(retval < 0){
               throw new GPIOException("failed to obtain chip GPIO information");
           }
           byte dirA = api_bytes[0];
           byte dirB = api_bytes[1];
           byte dirC = api_bytes[2];
           byte valA = api_bytes[3];
           byte valB = api_bytes[4];
           byte valC = api_bytes[5];

           // map the per-port enable, direction and value bits onto GPIO indexes
           if(chipModel == ChipModel.CHIP_CH9102X){

                // CH9102X has no GPIO4. GPIO0 is port B bit 3, so bitB 0x08 gives gpioEnable
                // 0x0001. For port bit 7 the byte is sign-extended: (byte)0x80 becomes 0xFFFFFF80,
                // and & 0x0080 is still non-zero, so the test holds.
                if((bitMask(3) & bitB) != 0){
                    gpioEnable |= bitMask(0);
                } //GPIO0
                if((bitMask(5) & bitB) != 0) gpioEnable |= bitMask(1); //GPIO1
                if((bitMask(1) & bitB) != 0) gpioEnable |= bitMask(2); //GPIO2
                if((bitMask(7) & bitB) != 0) gpioEnable |= bitMask(3); //GPIO3
                if((bitMask(0) & bitC) != 0) gpioEnable |= bitMask(5); //GPIO5
                if((bitMask(2) & bitB) != 0) gpioEnable |= bitMask(6); //GPIO6

                if((bitMask(3) & dirB) != 0) gpioDir |= bitMask(0); //GPIO0
                if((bitMask(5) & dirB) != 0) gpioDir |= bitMask(1); //GPIO1
                if((bitMask(1) & dirB) != 0) gpioDir |= bitMask(2); //GPIO2
                if((bitMask(7) & dirB) != 0) gpioDir |= bitMask(3); //GPIO3
                if((bitMask(0) & dirC) != 0) gpioDir |= bitMask(5); //GPIO5
                if((bitMask(2) & dirB) != 0) gpioDir |= bitMask(6); //GPIO6

               if((bitMask(3) & valB) != 0) gpioVal |= bitMask(0); //GPIO0
               if((bitMask(5) & valB) != 0) gpioVal |= bitMask(1); //GPIO1
               if((bitMask(1) & valB) != 0) gpioVal |= bitMask(2); //GPIO2
               if((bitMask(7) & valB) != 0) gpioVal |= bitMask(3); //GPIO3
               if((bitMask(0) & valC) != 0) gpioVal |= bitMask(5); //GPIO5
               if((bitMask(2) & valB) != 0) gpioVal |= bitMask(6); //GPIO6

           }else if(chipModel == ChipModel.CHIP_CH9102F){

                // CH9102F uses port B only, for GPIO0 to GPIO4.
                if((bitMask(1) & bitB) != 0) gpioEnable |= bitMask(0); //GPIO0
                if((bitMask(7) & bitB) != 0) gpioEnable |= bitMask(1); //GPIO1
                if((bitMask(4) & bitB) != 0) gpioEnable |= bitMask(2); //GPIO2
                if((bitMask(6) & bitB) != 0) gpioEnable |= bitMask(3); //GPIO3
                if((bitMask(3) & bitB) != 0) gpioEnable |= bitMask(4); //GPIO4

                if((bitMask(1) & dirB) != 0) gpioDir |= bitMask(0); //GPIO0
                if((bitMask(7) & dirB) != 0) gpioDir |= bitMask(1); //GPIO1
                if((bitMask(4) & dirB) != 0) gpioDir |= bitMask(2); //GPIO2
                if((bitMask(6) & dirB) != 0) gpioDir |= bitMask(3); //GPIO3
                if((bitMask(3) & dirB) != 0) gpioDir |= bitMask(4); //GPIO4

               if((bitMask(1) & valB) != 0) gpioVal |= bitMask(0); //GPIO0
               if((bitMask(7) & valB) != 0) gpioVal |= bitMask(1); //GPIO1
               if((bitMask(4) & valB) != 0) gpioVal |= bitMask(2); //GPIO2
               if((bitMask(6) & valB) != 0) gpioVal |= bitMask(3); //GPIO3
               if((bitMask(3) & valB) != 0) gpioVal |= bitMask(4); //GPIO4

           }else if(chipModel == ChipModel.CHIP_CH9103M){

               // CH9103M spreads twelve pins over all three ports. Each pin uses the same port and
               // bit for enable, direction and value, and writeGpioConfig and writeGpioConfigAlt
               // use the same table.
               if((bitMask(3) & bitA) != 0) gpioEnable |= bitMask(0); //GPIO0
               if((bitMask(2) & bitA) != 0) gpioEnable |= bitMask(1); //GPIO1
               if((bitMask(2) & bitC) != 0) gpioEnable |= bitMask(2); //GPIO2
               if((bitMask(6) & bitB) != 0) gpioEnable |= bitMask(3); //GPIO3
               if((bitMask(0) & bitA) != 0) gpioEnable |= bitMask(4); //GPIO4
               if((bitMask(6) & bitA) != 0) gpioEnable |= bitMask(5); //GPIO5
               if((bitMask(3) & bitB) != 0) gpioEnable |= bitMask(6); //GPIO6
               if((bitMask(5) & bitB) != 0) gpioEnable |= bitMask(7); //GPIO7
               if((bitMask(0) & bitC) != 0) gpioEnable |= bitMask(8); //GPIO8
               if((bitMask(2) & bitB) != 0) gpioEnable |= bitMask(9); //GPIO9
               if((bitMask(5) & bitA) != 0) gpioEnable |= bitMask(10); //GPIO10
               if((bitMask(4) & bitB) != 0) gpioEnable |= bitMask(11); //GPIO11

               if((bitMask(3) & dirA) != 0) gpioDir |= bitMask(0); //GPIO0
               if((bitMask(2) & dirA) != 0) gpioDir |= bitMask(1); //GPIO1
               if((bitMask(2) & dirC) != 0) gpioDir |= bitMask(2); //GPIO2
               if((bitMask(6) & dirB) != 0) gpioDir |= bitMask(3); //GPIO3
               if((bitMask(0) & dirA) != 0) gpioDir |= bitMask(4); //GPIO4
               if((bitMask(6) & dirA) != 0) gpioDir |= bitMask(5); //GPIO5
               if((bitMask(3) & dirB) != 0) gpioDir |= bitMask(6); //GPIO6
               if((bitMask(5) & dirB) != 0) gpioDir |= bitMask(7); //GPIO7
               if((bitMask(0) & dirC) != 0) gpioDir |= bitMask(8); //GPIO8
               if((bitMask(2) & dirB) != 0) gpioDir |= bitMask(9); //GPIO9
               if((bitMask(5) & dirA) != 0) gpioDir |= bitMask(10); //GPIO10
               if((bitMask(4) & dirB) != 0) gpioDir |= bitMask(11); //GPIO11

               if((bitMask(3) & valA) != 0) gpioVal |= bitMask(0); //GPIO0
               if((bitMask(2) & valA) != 0) gpioVal |= bitMask(1); //GPIO1
               if((bitMask(2) & valC) != 0) gpioVal |= bitMask(2); //GPIO2
               if((bitMask(6) & valB) != 0) gpioVal |= bitMask(3); //GPIO3
               if((bitMask(0) & valA) != 0) gpioVal |= bitMask(4); //GPIO4
               if((bitMask(6) & valA) != 0) gpioVal |= bitMask(5); //GPIO5
               if((bitMask(3) & valB) != 0) gpioVal |= bitMask(6); //GPIO6
               if((bitMask(5) & valB) != 0) gpioVal |= bitMask(7); //GPIO7
               if((bitMask(0) & valC) != 0) gpioVal |= bitMask(8); //GPIO8
               if((bitMask(2) & valB) != 0) gpioVal |= bitMask(9); //GPIO9
               if((bitMask(5) & valA) != 0) gpioVal |= bitMask(10); //GPIO10
               if((bitMask(4) & valB) != 0) gpioVal |= bitMask(11); //GPIO11

           }else if(chipModel == ChipModel.CHIP_CH9101UH){

               // CH9101UH has no GPIO5.
               if((bitMask(2) & bitC) != 0) gpioEnable |= bitMask(0); //GPIO0
               if((bitMask(3) & bitC) != 0) gpioEnable |= bitMask(1); //GPIO1
               if((bitMask(3) & bitA) != 0) gpioEnable |= bitMask(2); //GPIO2
               if((bitMask(2) & bitA) != 0) gpioEnable |= bitMask(3); //GPIO3
               if((bitMask(5) & bitA) != 0) gpioEnable |= bitMask(4); //GPIO4
               if((bitMask(4) & bitB) != 0) gpioEnable |= bitMask(6); //GPIO6

               if((bitMask(2) & dirC) != 0) gpioDir |= bitMask(0); //GPIO0
               if((bitMask(3) & dirC) != 0) gpioDir |= bitMask(1); //GPIO1
               if((bitMask(3) & dirA) != 0) gpioDir |= bitMask(2); //GPIO2
               if((bitMask(2) & dirA) != 0) gpioDir |= bitMask(3); //GPIO3
               if((bitMask(5) & dirA) != 0) gpioDir |= bitMask(4); //GPIO4
               if((bitMask(4) & dirB) != 0) gpioDir |= bitMask(6); //GPIO6

              if((bitMask(2) & valC) != 0) gpioVal |= bitMask(0); //GPIO0
              if((bitMask(3) & valC) != 0) gpioVal |= bitMask(1); //GPIO1
              if((bitMask(3) & valA) != 0) gpioVal |= bitMask(2); //GPIO2
              if((bitMask(2) & valA) != 0) gpioVal |= bitMask(3); //GPIO3
              if((bitMask(5) & valA) != 0) gpioVal |= bitMask(4); //GPIO4
              if((bitMask(4) & valB) != 0) gpioVal |= bitMask(6); //GPIO6
           }
           // The highest bit set by any branch is 11 (GPIO11), so none of these shorts goes
           // negative.
           return new GPIO_All_Status(gpioEnable,gpioDir,gpioVal);
       }

   }

    /**
     * Returns the chip model cached for the connection's device.
     * If none is cached, queries register 0x5F and returns null.
     *
     * @return the cached ChipModel, or null
     */
    private static ChipModel detectChipType(SerialConnection conn) {
        //check cached chip type
        ChipModel ret = chipTypeCache.get(conn.getDevice());
        // A cached model skips the USB request. ConcurrentHashMap.get throws on a null key, so
        // conn.getDevice() must not be null.
        if(ret != null)
            return ret;

        byte[] api_bytes = new byte[2];

        int retval = UsbTransfer.vendorRead(conn,CHIP_TYPE_REG, 0, 0,api_bytes);
        if( retval < 0){
            return null;
        }
        return null;
    }
    /**
     * Formats a byte as 8 binary digits, most significant first. For example, (byte)0x85 gives
     * "10000101"; without the mask the sign would be extended.
     */
    public static String byteToBinary(byte b){
                int value = b & 0xFF; // 转换为无符号值
                StringBuilder binary = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    int mask = 0x80 >> i; // 从最高位开始
                    binary.append(((value & mask) != 0) ? "1" : "0");
                }
                return binary.toString();
            }
      /**
       * Same as byteToBinary but for 16 bits. For example, (short)0x8001 gives "1000000000000001".
       */
      public static String shortToBinary(short s){
                int value = s & 0xFFFF; // 转换为无符号值
                StringBuilder binary = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    int mask = 0x8000 >> i; // 从最高位开始
                    binary.append(((value & mask) != 0) ? "1" : "0");
                }
                return binary.toString();
            }

    /**
     * list GpioStatus.
     * @return the status of the first gpioCount pins
     */
    public static List<GPIO_Status> listGpioStatus(SerialConnection conn, int gpioCount) throws GPIOException{

        // Every public entry point resolves the model first. A null model becomes a GPIOException,
        // so no GPIO register is read for an unidentified device.
        ChipModel chipModel = detectChipType(conn);

        //check chip detect failed
        if(chipModel == null){
            throw new GPIOException("failed to obtain chip detailed type");
        }
        //check with chip supported
        if(!chipModel.hasExtendedGpio)
            throw new GPIOException("the library doesn't support gpio of the chip");

        GPIO_All_Status gpioStatus = readGpioStatus(conn,chipModel);

        short gpioEnable = (short)gpioStatus.getGPIOEnable();
        short gpioDir = (short)gpioStatus.getGPIODir();
        short gpioVal = (short)gpioStatus.getGPIOVal();

        log("#3 Enable->" + shortToBinary(gpioEnable));
        log("#3 gpioDir->" + shortToBinary(gpioDir));
        log("#3 gpioVal->" + shortToBinary(gpioVal));

        List<GPIO_Status>  listGpio = new ArrayList<>();
        // gpioCount is not checked against the model's extraCount. Zero or a negative count yields
        // an empty list. Indexes 16 to 31 give a zero mask and report disabled, IN, LOW. From 32
        // on the shift count wraps, so index 32 tests bit 0 again.
        for (int i = 0; i < gpioCount; i++) {
            boolean isSet = false;
            GPIO_DIR direction;
            GPIO_VALUE value;
            // The three flags come from separate registers and are decoded independently, so a
            // disabled pin can still report OUT or HIGH.
            isSet = ((bitMask(i) & gpioEnable) != 0);
            direction = ((bitMask(i) & gpioDir) != 0) ? GPIO_DIR.OUT : GPIO_DIR.IN;
            value = ((bitMask(i) & gpioVal) != 0) ? GPIO_VALUE.HIGH : GPIO_VALUE.LOW;
            GPIO_Status gpioItem = new GPIO_Status(i, isSet, direction, value);
            listGpio.add(gpioItem);
        }
        return listGpio;

    }
    /**
     * Convert a bit offset to a 16-bit register mask.
     */
    public static short bitMask(int bitPos){
        // Example: bitMask(3) is 0x0008, and bitMask(15) is 0x8000, a negative short. Positions 16
        // to 31 give 0. Java takes the shift count mod 32, so bitMask(32) equals bitMask(0).
        return (short)(0x01 << bitPos);
    }

    /**
     * Clear cached chip type for a device.
     */
    public static void forgetDevice(UsbDevice dev) {
        // ConcurrentHashMap.remove throws on a null key, so null is ignored here. Removing the
        // entry means the next call for this device goes through detectChipType's USB query again.
        if (dev == null) {
            return;
        }
        chipTypeCache.remove(dev);
    }

    // debug output is disabled
    private static void log(String msg){
    }

    /**
     * Set GPIO output value (HIGH or LOW).
     * Validates chip type, GPIO enable, and direction before writing.
     *
     * @param conn    serial connection
     * @param index   GPIO pin index to set
     * @param value   HIGH or LOW desired output level
     */
    public static boolean setGpioValue(SerialConnection conn, int index, GPIO_VALUE value) throws GPIOException {

        ChipModel chipModel = detectChipType(conn);

        //check chip detect failed
        if(chipModel == null){
            throw new GPIOException("failed to obtain chip detailed type");
        }

        //check with chip supported
        if(!chipModel.hasExtendedGpio){
            throw new GPIOException("the library doesn't support gpio of the chip");
        }

        //check with index
        int gpioCount = chipModel.extraCount;
        // Valid indexes run from 0 to extraCount - 1 of the detected model. This check runs before
        // any GPIO register is read, CH344L and CH344Q included.
        if(index < 0 || index >= gpioCount){
            throw new GPIOException("the gpio index is invalid");
        }

        // CH344L and CH344Q delegate without the enabled and output checks below, and return
        // whatever ChipGpioControlEx returns.
        if(chipModel == ChipModel.CHIP_CH344L
                || chipModel == ChipModel.CHIP_CH344Q){
           boolean res =  ChipGpioControlEx.writePinValue(conn,index,value);
           return res;
        } else {

            // This read only validates the pin and supplies the other pins' current levels.
            // writeGpioConfigAlt reads both registers again before it writes.
            GPIO_All_Status gpioStatus = readGpioStatus(conn,chipModel);

            short gpioEnable = (short)gpioStatus.getGPIOEnable();
            short gpioDir = (short)gpioStatus.getGPIODir();
            short gpioVal = (short)gpioStatus.getGPIOVal();

            boolean isSet = (gpioEnable & bitMask(index)) != 0;
            // A disabled pin or an input pin raises an exception. A false return is reserved for
            // USB transfer failures.
            if(!isSet){
               throw new GPIOException("this gpio isn't enabled");
            }
            boolean isOutPut = (bitMask(index) & gpioDir) != 0;
            if(!isOutPut){
               throw new GPIOException("this gpio's dir isn't out");
            }

            // Example: index 2 with gpioVal 0x0005 and LOW gives 0x0001; HIGH with gpioVal 0x0001
            // gives 0x0005. Every other pin keeps its current level in this value.
            short gpioWriteVal =value == GPIO_VALUE.HIGH ? (short)(gpioVal | bitMask(index)) : (short)(gpioVal & ~bitMask(index));
            // The mask argument selects only this pin, so no other port A or B value bit changes,
            // even though gpioWriteVal carries all of them.
            return writeGpioConfigAlt(conn,chipModel,(short)(0x01 << index), gpioWriteVal);
        }
    }

    /**
     * Configure GPIO enable state and direction (IN or OUT).
     * Reads current status, modifies the target pin bits, and writes back.
     *
     * @param conn         serial connection
     * @param index        GPIO pin index to configure
     * @param isSet        true to enable the GPIO pin
     * @param gpioDIR      IN or OUT direction
     * @return true if write succeeded
     */
    public static boolean configureGpio(SerialConnection conn, int index, boolean isSet, GPIO_DIR gpioDIR) throws GPIOException {

        ChipModel chipModel = detectChipType(conn);

        //check chip detect failed
        if(chipModel == null){
            throw new GPIOException("failed to obtain chip detailed type");
        }

        //check with chip supported
        if(!chipModel.hasExtendedGpio){
            throw new GPIOException("the library doesn't support gpio of the chip");
        }

        //check with index
        int gpioCount = chipModel.extraCount;
        if(index < 0 || index >= gpioCount){
           throw new GPIOException("the gpio index is invalid");
        }

        if(chipModel == ChipModel.CHIP_CH344L
                || chipModel == ChipModel.CHIP_CH344Q){
           // For CH344L and CH344Q, enable and direction go to ChipGpioControlEx together in one
           // call.
           boolean res =  ChipGpioControlEx.enablePin(conn,index,isSet,gpioDIR);
           return res;
        } else {

            // The status is decoded to GPIO indexes, changed for one pin, then mapped back to
            // ports by writeGpioConfig. The value mask here is only logged: writeGpioConfig leaves
            // port A and B values alone and writes port C values back as it reads them.
            GPIO_All_Status gpioStatus = readGpioStatus(conn,chipModel);

            short gpioEnable = (short)gpioStatus.getGPIOEnable();
            short gpioDir = (short)gpioStatus.getGPIODir();
            short gpioVal = (short)gpioStatus.getGPIOVal();

            //log current state
            log("#1 Enable->" + shortToBinary(gpioEnable));
            log("#1 gpioDir->" + shortToBinary(gpioDir));
            log("#1 gpioVal->" + shortToBinary(gpioVal));

            // Only the target pin's bits change, and every other mapped pin is written back with
            // the enable and direction just read. Example: gpioEnable 0x0001 with index 2 and
            // isSet true gives 0x0005.
            gpioEnable = (short)(isSet ? gpioEnable | bitMask(index) : gpioEnable & ~bitMask(index));
            // Direction is updated even when isSet is false. writeGpioConfig then ignores it,
            // because a disabled pin keeps the direction bit it had.
            gpioDir = (short)(gpioDIR == GPIO_DIR.OUT ? gpioDir | bitMask(index) : gpioDir & ~bitMask(index));


            //log new state
            log("#2 Enable->" + shortToBinary(gpioEnable));
            log("#2 gpioDir->" + shortToBinary(gpioDir));
            log("#2 gpioVal->" + shortToBinary(gpioVal));

            // A USB transfer failure returns false rather than throwing.
            return writeGpioConfig(conn,chipModel,gpioEnable,gpioDir);
        }
    }

    /**
     * Write GPIO enable + direction config to hardware.
     *
     * Ports A and B (enable and direction) go to GPIO_WRITE_REG_B;
     * port C direction, value and enable go to GPIO_WRITE_REG_C.
     *
     * @param conn       serial connection
     * @param chipModel  detected chip model
     * @param gpioEnable enable mask by GPIO index
     * @param gpioDir    direction mask by GPIO index, set bit means output
     * @return true if both writes succeeded
     * @throws GPIOException
     */
    private static boolean writeGpioConfig(SerialConnection conn,ChipModel chipModel,short gpioEnable,short gpioDir) throws GPIOException {
        byte bitA = 0;
        byte bitB = 0;
        byte bitC = 0;

        byte dirA = 0;
        byte dirB = 0;
        byte dirC = 0;

        byte valA = 0;
        byte valB = 0;
        byte valC = 0;

        byte[] api_bytes = new byte[8];


        // The hardware registers are read again so that port bits with no GPIO mapping, and the
        // port C value byte, go back exactly as read. A failed read returns false before anything
        // is written.
        int retval = UsbTransfer.vendorRead(conn,GPIO_ENABLE_INFO_REG, 0, 0,api_bytes);
        if( retval < 0){//read failed
            return false;
        }
        bitA = api_bytes[0];
        bitB = api_bytes[1];
        bitC = api_bytes[2];

        retval = UsbTransfer.vendorRead(conn, GPIO_INFO_REG, 0, 0,api_bytes);
        if( retval < 0){//read failed
            return false;
        }
         dirA = api_bytes[0];
         dirB = api_bytes[1];
         dirC = api_bytes[2];

         valA = api_bytes[3];
         valB = api_bytes[4];
         valC = api_bytes[5];

        //log register state
        log("#4 enableA->" + byteToBinary(bitA));
        log("#4 enableB->" + byteToBinary(bitB));
        log("#4 enableC->" + byteToBinary(bitC));
        log("#4 dirA->" + byteToBinary(dirA));
        log("#4 dirB->" + byteToBinary(dirB));
        log("#4 dirC->" + byteToBinary(dirC));

        log("#4 valA->" + byteToBinary(valA));
        log("#4 valB->" + byteToBinary(valB));
        log("#4 valC->" + byteToBinary(valC));


        // A model matching none of the four branches has its registers written back unchanged.
        if(chipModel == ChipModel.CHIP_CH9102X){
            // GPIO0 - B3
            // GPIO1 - B5
            // GPIO2 - B1
            // GPIO3 - B7
            // GPIO5 - C0
            // GPIO6 - B2
            if((gpioEnable & bitMask(0)) != 0){
                // The compound assignment narrows back to byte, so only port bit positions 0 to 7
                // may appear here. When a pin is disabled, only its enable bit is cleared and its
                // direction bit stays as read.
                bitB |= bitMask(3);
                if((gpioDir & bitMask(0)) != 0){
                    dirB |= bitMask(3); //GPIO0
                }else{
                    dirB &= ~bitMask(3);//GPIO0
                }
            }else{
                bitB &= ~bitMask(3);//GPIO0
            }
            if((gpioEnable & bitMask(1)) != 0){
                bitB |= bitMask(5);
                if((gpioDir & bitMask(1)) != 0){
                    dirB |= bitMask(5); //GPIO1
                }else{
                    dirB &= ~bitMask(5);//GPIO1
                }
            }else{
                bitB &= ~bitMask(5);//GPIO1
            }
            if((gpioEnable & bitMask(2)) != 0){
                bitB |= bitMask(1);
                if((gpioDir & bitMask(2)) != 0){
                    dirB |= bitMask(1); //GPIO2
                }else{
                    dirB &= ~bitMask(1);//GPIO2
                }
            }else{
                bitB &= ~bitMask(1);//GPIO2
            }
            if((gpioEnable & bitMask(3)) != 0){
                bitB |= bitMask(7);
                if((gpioDir & bitMask(3)) != 0){
                    dirB |= bitMask(7); //GPIO3
                }else{
                    dirB &= ~bitMask(7);//GPIO3
                }
            }else{
                bitB &= ~bitMask(7);//GPIO3
            }
            if((gpioEnable & bitMask(5)) != 0){
                bitC |= bitMask(0);
                if((gpioDir & bitMask(5)) != 0){
                    dirC |= bitMask(0); //GPIO5
                }else{
                    dirC &= ~bitMask(0);//GPIO5
                }
            }else{
                bitC &= ~bitMask(0);//GPIO5
            }
            if((gpioEnable & bitMask(6)) != 0){
                bitB |= bitMask(2);
                if((gpioDir & bitMask(6)) != 0){
                    dirB |= bitMask(2); //GPIO6
                }else{
                    dirB &= ~bitMask(2);//GPIO6
                }
            }else{
                bitB &= ~bitMask(2);//GPIO6
            }


        }else if(chipModel ==ChipModel.CHIP_CH9102F){
            // GPIO0 - B1
            // GPIO1 - B7
            // GPIO2 - B4
            // GPIO3 - B6
            // GPIO4 - B3

            if((gpioEnable & bitMask(0)) != 0){
                bitB |= bitMask(1);
                if((gpioDir & bitMask(0)) != 0){
                    dirB |= bitMask(1); //GPIO0
                }else{
                    dirB &= ~bitMask(1);//GPIO0
                }
            }else{
                bitB &= ~bitMask(1);//GPIO0
            }
            if((gpioEnable & bitMask(1)) != 0){
                bitB |= bitMask(7);
                if((gpioDir & bitMask(1)) != 0){
                    dirB |= bitMask(7); //GPIO1
                }else{
                    dirB &= ~bitMask(7);//GPIO1
                }
            }else{
                bitB &= ~bitMask(7);//GPIO1
            }
            if((gpioEnable & bitMask(2)) != 0){
                bitB |= bitMask(4);
                if((gpioDir & bitMask(2)) != 0){
                    dirB |= bitMask(4); //GPIO2
                }else{
                    dirB &= ~bitMask(4);//GPIO2
                }
            }else{
                bitB &= ~bitMask(4);//GPIO2
            }
            if((gpioEnable & bitMask(3)) != 0){
                bitB |= bitMask(6);
                if((gpioDir & bitMask(3)) != 0){
                    dirB |= bitMask(6); //GPIO3
                }else{
                    dirB &= ~bitMask(6);//GPIO3
                }
            }else{
                bitB &= ~bitMask(6);//GPIO3
            }
            if((gpioEnable & bitMask(4)) != 0){
                bitB |= bitMask(3);
                if((gpioDir & bitMask(4)) != 0){
                    dirB |= bitMask(3); //GPIO4
                }else{
                    dirB &= ~bitMask(3);//GPIO4
                }
            }else{
                bitB &= ~bitMask(3);//GPIO4
            }


        }else if(chipModel ==ChipModel.CHIP_CH9103M){

            // GPIO0  - A3
            // GPIO1  - A2
            // GPIO2  - C2
            // GPIO3  - B6
            // GPIO4  - A0
            // GPIO5  - A6
            // GPIO6  - B3
            // GPIO7  - B5
            // GPIO8  - C0
            // GPIO9  - B2
            // GPIO10 - A5
            // GPIO11 - B4

            // GPIO0
            if((gpioEnable & bitMask(0)) != 0){
                bitA |= bitMask(3);
                if((gpioDir & bitMask(0)) != 0){
                    dirA |= bitMask(3); //GPIO0
                }else{
                    dirA &= ~bitMask(3);//GPIO0
                }
            }else{
                bitA &= ~bitMask(3);//GPIO0
            }
            // GPIO1
            if((gpioEnable & bitMask(1)) != 0){
                bitA |= bitMask(2);
                if((gpioDir & bitMask(1)) != 0){
                    dirA |= bitMask(2); //GPIO1
                }else{
                    dirA &= ~bitMask(2);//GPIO1
                }
            }else{
                bitA &= ~bitMask(2);//GPIO1
            }
            // GPIO2
            if((gpioEnable & bitMask(2)) != 0){
                bitC |= bitMask(2);
                if((gpioDir & bitMask(2)) != 0){
                    dirC |= bitMask(2); //GPIO2
                }else{
                    dirC &= ~bitMask(2);//GPIO2
                }
            }else{
                bitC &= ~bitMask(2);//GPIO2
            }
            // GPIO3
            if((gpioEnable & bitMask(3)) != 0){
                bitB |= bitMask(6);
                if((gpioDir & bitMask(3)) != 0){
                    dirB |= bitMask(6); //GPIO3
                }else{
                    dirB &= ~bitMask(6);//GPIO3
                }
            }else{
                bitB &= ~bitMask(6);//GPIO3
            }
            // GPIO4
            if((gpioEnable & bitMask(4)) != 0){
                bitA |= bitMask(0);
                if((gpioDir & bitMask(4)) != 0){
                    dirA |= bitMask(0); //GPIO4
                }else{
                    dirA &= ~bitMask(0);//GPIO4
                }
            }else{
                bitA &= ~bitMask(0);//GPIO4
            }
            // GPIO5
            if((gpioEnable & bitMask(5)) != 0){
                bitA |= bitMask(6);
                if((gpioDir & bitMask(5)) != 0){
                    dirA |= bitMask(6); //GPIO5
                }else{
                    dirA &= ~bitMask(6);//GPIO5
                }
            }else{
                bitA &= ~bitMask(6);//GPIO5
            }
            // GPIO6
            if((gpioEnable & bitMask(6)) != 0){
                bitB |= bitMask(3);
                if((gpioDir & bitMask(6)) != 0){
                    dirB |= bitMask(3); //GPIO6
                }else{
                    dirB &= ~bitMask(3);//GPIO6
                }
            }else{
                bitB &= ~bitMask(3);//GPIO6
            }
            // GPIO7
            if((gpioEnable & bitMask(7)) != 0){
                bitB |= bitMask(5);
                if((gpioDir & bitMask(7)) != 0){
                    dirB |= bitMask(5); //GPIO7
                }else{
                    dirB &= ~bitMask(5);//GPIO7
                }
            }else{
                bitB &= ~bitMask(5);//GPIO7
            }
            // GPIO8
            if((gpioEnable & bitMask(8)) != 0){
                bitC |= bitMask(0);
                if((gpioDir & bitMask(8)) != 0){
                    dirC |= bitMask(0); //GPIO8
                }else{
                    dirC &= ~bitMask(0);//GPIO8
                }
            }else{
                bitC &= ~bitMask(0);//GPIO8
            }
            // GPIO9
            if((gpioEnable & bitMask(9)) != 0){
                bitB |= bitMask(2);
                if((gpioDir & bitMask(9)) != 0){
                    dirB |= bitMask(2); //GPIO9
                }else{
                    dirB &= ~bitMask(2);//GPIO9
                }
            }else{
                bitB &= ~bitMask(2);//GPIO9
            }
            // GPIO10
            if((gpioEnable & bitMask(10)) != 0){
                bitA |= bitMask(5);
                if((gpioDir & bitMask(10)) != 0){
                    dirA |= bitMask(5); //GPIO10
                }else{
                    dirA &= ~bitMask(5);//GPIO10
                }
            }else{
                bitA &= ~bitMask(5);//GPIO10
            }
            // GPIO11
            if((gpioEnable & bitMask(11)) != 0){
                bitB |= bitMask(4);
                if((gpioDir & bitMask(11)) != 0){
                    dirB |= bitMask(4); //GPIO11
                }else{
                    dirB &= ~bitMask(4);//GPIO11
                }
            }else{
                bitB &= ~bitMask(4);//GPIO11
            }


        }else if(chipModel ==ChipModel.CHIP_CH9101UH){
            // GPIO0  - C2
            // GPIO1  - C3
            // GPIO2  - A3
            // GPIO3  - A2
            // GPIO4  - A5
            // GPIO6  - B4

            // GPIO0
            if((gpioEnable & bitMask(0)) != 0){
                bitC |= bitMask(2);
                if((gpioDir & bitMask(0)) != 0){
                    dirC |= bitMask(2); //GPIO0
                }else{
                    dirC &= ~bitMask(2);//GPIO0
                }
            }else{
                bitC &= ~bitMask(2);//GPIO0
            }
            // GPIO1
            if((gpioEnable & bitMask(1)) != 0){
                bitC |= bitMask(3);
                if((gpioDir & bitMask(1)) != 0){
                    dirC |= bitMask(3); //GPIO1
                }else{
                    dirC &= ~bitMask(3);//GPIO1
                }
            }else{
                bitC &= ~bitMask(3);//GPIO1
            }
            // GPIO2
            if((gpioEnable & bitMask(2)) != 0){
                bitA |= bitMask(3);
                if((gpioDir & bitMask(2)) != 0){
                    dirA |= bitMask(3); //GPIO2
                }else{
                    dirA &= ~bitMask(3);//GPIO2
                }
            }else{
                bitA &= ~bitMask(3);//GPIO2
            }
            // GPIO3
            if((gpioEnable & bitMask(3)) != 0){
                bitA |= bitMask(2);
                if((gpioDir & bitMask(3)) != 0){
                    dirA |= bitMask(2); //GPIO3
                }else{
                    dirA &= ~bitMask(2);//GPIO3
                }
            }else{
                bitA &= ~bitMask(2);//GPIO3
            }
            // GPIO4
            if((gpioEnable & bitMask(4)) != 0){
                bitA |= bitMask(5);
                if((gpioDir & bitMask(4)) != 0){
                    dirA |= bitMask(5); //GPIO4
                }else{
                    dirA &= ~bitMask(5);//GPIO4
                }
            }else{
                bitA &= ~bitMask(5);//GPIO4
            }
            // GPIO6
            if((gpioEnable & bitMask(6)) != 0){
                bitB |= bitMask(4);
                if((gpioDir & bitMask(6)) != 0){
                    dirB |= bitMask(4); //GPIO6
                }else{
                    dirB &= ~bitMask(4);//GPIO6
                }
            }else{
                bitB &= ~bitMask(4);//GPIO6
            }

        }

        //log register state
        log("#5 enableA->" + byteToBinary(bitA));
        log("#5 enableB->" + byteToBinary(bitB));
        log("#5 enableC->" + byteToBinary(bitC));
        log("#5 dirA->" + byteToBinary(dirA));
        log("#5 dirB->" + byteToBinary(dirB));
        log("#5 dirC->" + byteToBinary(dirC));
        log("#5 valA->" + byteToBinary(valA));
        log("#5 valB->" + byteToBinary(valB));
        log("#5 valC->" + byteToBinary(valC));

        //enable and dir of ports A and B
        int Lowbyte = (bitA & 0xFF) | ((dirA & 0xFF) << 8);
        int Highbyte = (bitB & 0xFF) | ((dirB & 0xFF) << 8);
        // Ports A and B are sent first. If this write fails, false is returned before port C is
        // sent. If the second write fails, false is returned after A and B have already gone out.
        retval = UsbTransfer.vendorWriteTimeout(conn,GPIO_WRITE_REG_B,Lowbyte,Highbyte,2000);
        if(retval < 0){//write failed
            return false;
        }

        //dir and value of port C, then enable of port C
        byte Hbyte3 = (byte) (valC & 0xFF);
        byte Lbyte3 = (byte) (dirC & 0xFF);
        // Port C direction is the low byte and value the high byte of the third argument, and the
        // enable byte is the fourth argument alone. Example: dirC 0x04, valC 0x04 and bitC 0x05
        // give 0x0404 and 0x0005.
        int Highbyte2 = (Lbyte3 & 0xFF) | ((Hbyte3 & 0xFF) << 8);
        int  Lowbyte2 = bitC & 0xFF;
         retval = UsbTransfer.vendorWriteTimeout(conn,GPIO_WRITE_REG_C,Highbyte2,Lowbyte2,2000);
        if(retval < 0){//write failed
            return false;
        }

        return true;
    }

    /**
     * get GpioStatus.
     * @param gpioIndex gpio index
     * @return the status of the pin
     */
    public static GPIO_Status getGpioStatus(SerialConnection conn, int gpioIndex) throws GPIOException{

        ChipModel chipModel = detectChipType(conn);

        //check chip detect failed
        if(chipModel == null){
            throw new GPIOException("failed to obtain chip detailed type");
        }
        //check with chip supported
        if(!chipModel.hasExtendedGpio)
            throw new GPIOException("the library doesn't support gpio of the chip");

        int gpioCount = chipModel.extraCount;
        //check with index
        if(gpioIndex < 0 || gpioIndex >=  gpioCount){
            throw new GPIOException("the gpio index is invalid");
        }

        // All registers are read even though only one pin is returned.
        GPIO_All_Status gpioStatus = readGpioStatus(conn,chipModel);

        short gpioEnable = (short)gpioStatus.getGPIOEnable();
        short gpioDir = (short)gpioStatus.getGPIODir();
        short gpioVal = (short)gpioStatus.getGPIOVal();

        boolean isSet = (gpioEnable & bitMask(gpioIndex)) != 0;
        GPIO_DIR direction = (gpioDir & bitMask(gpioIndex)) != 0 ? GPIO_DIR.OUT : GPIO_DIR.IN;
        GPIO_VALUE value = (gpioVal & bitMask(gpioIndex)) != 0 ? GPIO_VALUE.HIGH : GPIO_VALUE.LOW;

        GPIO_Status gpioItem = new GPIO_Status(gpioIndex, isSet, direction, value);

        return gpioItem;
    }
    /**
     * get GpioSupportMask.
     * Decodes the value bytes of GPIO_INFO_REG into a mask by GPIO index.
     * @return the mask, 0 for chips without a known layout
     */
    public static short getGpioSupportMask(SerialConnection conn) throws GPIOException {
        short resMask = 0;

        // Unlike the other entry points, hasExtendedGpio is not checked here. A detected model
        // with no branch below still performs the read and returns 0.
        ChipModel chipModel = detectChipType(conn);
        //check chip detect failed
        if (chipModel == null) {
            throw new GPIOException("failed to obtain chip detailed type");
        }
        // This goes to the library Logger, not to the local log that discards its input.
        Logger.log("success to get chip detailed type: " +chipModel.toString());
        if (chipModel == ChipModel.CHIP_CH344L
                || chipModel == ChipModel.CHIP_CH344Q) {
            return ChipGpioControlEx.readChipInfo(conn);
        } else {

            // Only the value bytes 3 to 5 of the info request feed this mask, and the enable
            // request is not read. Example for CH9102F: valB 0x82 sets port B bits 1 and 7, giving
            // 0x0003 (GPIO0 and GPIO1).
            byte api_bytes[] = new byte[8];

            //read gpio info
            int reg = GPIO_INFO_REG;
            int retval = UsbTransfer.vendorRead(conn, reg, 0, 0, api_bytes);
            if (retval < 0) {
                throw new GPIOException("failed to obtain chip GPIO information");
            }
            byte valA = api_bytes[3];
            byte valB = api_bytes[4];
            byte valC = api_bytes[5];

            if (chipModel == ChipModel.CHIP_CH9102X) {

                if ((bitMask(3) & valB) != 0) {
                    resMask |= bitMask(0);
                } //GPIO0
                if ((bitMask(5) & valB) != 0) resMask |= bitMask(1); //GPIO1
                if ((bitMask(1) & valB) != 0) resMask |= bitMask(2); //GPIO2
                if ((bitMask(7) & valB) != 0) resMask |= bitMask(3); //GPIO3
                if ((bitMask(0) & valC) != 0) resMask |= bitMask(5); //GPIO5
                if ((bitMask(2) & valB) != 0) resMask |= bitMask(6); //GPIO6

            } else if (chipModel == ChipModel.CHIP_CH9102F) {

                if ((bitMask(1) & valB) != 0) resMask |= bitMask(0); //GPIO0
                if ((bitMask(7) & valB) != 0) resMask |= bitMask(1); //GPIO1
                if ((bitMask(4) & valB) != 0) resMask |= bitMask(2); //GPIO2
                if ((bitMask(6) & valB) != 0) resMask |= bitMask(3); //GPIO3
                if ((bitMask(3) & valB) != 0) resMask |= bitMask(4); //GPIO4


            } else if (chipModel == ChipModel.CHIP_CH9103M) {

                if ((bitMask(3) & valA) != 0) resMask |= bitMask(0); //GPIO0
                if ((bitMask(2) & valA) != 0) resMask |= bitMask(1); //GPIO1
                if ((bitMask(2) & valC) != 0) resMask |= bitMask(2); //GPIO2
                if ((bitMask(6) & valB) != 0) resMask |= bitMask(3); //GPIO3
                if ((bitMask(0) & valA) != 0) resMask |= bitMask(4); //GPIO4
                if ((bitMask(6) & valA) != 0) resMask |= bitMask(5); //GPIO5
                if ((bitMask(3) & valB) != 0) resMask |= bitMask(6); //GPIO6
                if ((bitMask(5) & valB) != 0) resMask |= bitMask(7); //GPIO7
                if ((bitMask(0) & valC) != 0) resMask |= bitMask(8); //GPIO8
                if ((bitMask(2) & valB) != 0) resMask |= bitMask(9); //GPIO9
                if ((bitMask(5) & valA) != 0) resMask |= bitMask(10); //GPIO10
                if ((bitMask(4) & valB) != 0) resMask |= bitMask(11); //GPIO11


            } else if (chipModel == ChipModel.CHIP_CH9101UH) {

                if ((bitMask(2) & valC) != 0) resMask |= bitMask(0); //GPIO0
                if ((bitMask(3) & valC) != 0) resMask |= bitMask(1); //GPIO1
                if ((bitMask(3) & valA) != 0) resMask |= bitMask(2); //GPIO2
                if ((bitMask(2) & valA) != 0) resMask |= bitMask(3); //GPIO3
                if ((bitMask(5) & valA) != 0) resMask |= bitMask(4); //GPIO4
                if ((bitMask(4) & valB) != 0) resMask |= bitMask(6); //GPIO6

            }
            return resMask;
        }

    }

    /**
     * Write output values for the pins selected in gpioEnable that are
     * enabled and set as outputs in hardware.
     *
     * @param gpioEnable mask of pins to update
     * @param gpioVal    new values by GPIO index
     */
   private static boolean writeGpioConfigAlt(SerialConnection conn,ChipModel chipModel,short gpioEnable,short gpioVal) throws GPIOException {
       byte bitA = 0;
       byte bitB = 0;
       byte bitC = 0;

       byte dirA = 0;
       byte dirB = 0;
       byte dirC = 0;

       byte valA = 0;
       byte valB = 0;
       byte valC = 0;

       byte[] api_bytes = new byte[8];


       // Enable and direction come from hardware rather than from the caller. A pin is written
       // only if it is selected in gpioEnable and is currently both enabled and an output on the
       // chip. Other selected pins are skipped silently, and the call can still return true.
       int retval = UsbTransfer.vendorRead(conn,GPIO_ENABLE_INFO_REG, 0, 0,api_bytes);
       if( retval < 0){//read failed
           return false;
       }
       bitA = api_bytes[0];
       bitB = api_bytes[1];
       bitC = api_bytes[2];

       retval = UsbTransfer.vendorRead(conn, GPIO_INFO_REG, 0, 0,api_bytes);
       if( retval < 0){//read failed
           return false;
       }
        dirA = api_bytes[0];
        dirB = api_bytes[1];
        dirC = api_bytes[2];

        valA = api_bytes[3];
        valB = api_bytes[4];
        valC = api_bytes[5];

       //log register state
       log("#6 enableA->" + byteToBinary(bitA));
       log("#6 enableB->" + byteToBinary(bitB));
       log("#6 enableC->" + byteToBinary(bitC));
       log("#6 dirA->" + byteToBinary(dirA));
       log("#6 dirB->" + byteToBinary(dirB));
       log("#6 dirC->" + byteToBinary(dirC));

       log("#6 valA->" + byteToBinary(valA));
       log("#6 valB->" + byteToBinary(valB));
       log("#6 valC->" + byteToBinary(valC));

      // bits of ports A and B whose value is written
      byte maskA = 0;
      // Both masks start at zero, so only pins passing all three checks below are flagged. The
      // value of an unflagged bit is still sent, as read.
      byte maskB = 0;


       if(chipModel == ChipModel.CHIP_CH9102X){
           // GPIO0 - B3
           // GPIO1 - B5
           // GPIO2 - B1
           // GPIO3 - B7
           // GPIO5 - C0
           // GPIO6 - B2
           if((gpioEnable & bitMask(0)) != 0 && (bitMask(3) & bitB) != 0 && (bitMask(3) & dirB) != 0){
               maskB |= bitMask(3);
               if((gpioVal & bitMask(0)) != 0){
                   valB |= bitMask(3); //GPIO0
               }else{
                   valB &= ~bitMask(3);//GPIO0
               }
           }
           if((gpioEnable & bitMask(1)) != 0 && (bitMask(5) & bitB) != 0 && (bitMask(5) & dirB) != 0){
               maskB |= bitMask(5);
               if((gpioVal & bitMask(1)) != 0){
                   valB |= bitMask(5); //GPIO1
               }else{
                   valB &= ~bitMask(5);//GPIO1
               }
           }
           if((gpioEnable & bitMask(2)) != 0 && (bitMask(1) & bitB) != 0 && (bitMask(1) & dirB) != 0){
               maskB |= bitMask(1);
               if((gpioVal & bitMask(2)) != 0){
                   valB |= bitMask(1); //GPIO2
               }else{
                   valB &= ~bitMask(1);//GPIO2
               }
           }
           if((gpioEnable & bitMask(3)) != 0 && (bitMask(7) & bitB) != 0 && (bitMask(7) & dirB) != 0){
               maskB |= bitMask(7);
               if((gpioVal & bitMask(3)) != 0){
                   valB |= bitMask(7); //GPIO3
               }else{
                   valB &= ~bitMask(7);//GPIO3
               }
           }
           // Port C has no mask. The new bit goes into valC, and the whole port C byte is sent
           // with the 0xAC write below.
           if((gpioEnable & bitMask(5)) != 0 && (bitMask(0) & bitC) != 0 && (bitMask(0) & dirC) != 0){
               if((gpioVal & bitMask(5)) != 0){
                   valC |= bitMask(0); //GPIO5
               }else{
                   valC &= ~bitMask(0);//GPIO5
               }
           }
           if((gpioEnable & bitMask(6)) != 0 && (bitMask(2) & bitB) != 0 && (bitMask(2) & dirB) != 0){
               maskB |= bitMask(2);
               if((gpioVal & bitMask(6)) != 0){
                   valB |= bitMask(2); //GPIO6
               }else{
                   valB &= ~bitMask(2);//GPIO6
               }
           }


       }else if(chipModel ==ChipModel.CHIP_CH9102F){
           // GPIO0 - B1
           // GPIO1 - B7
           // GPIO2 - B4
           // GPIO3 - B6
           // GPIO4 - B3

           if((gpioEnable & bitMask(0)) != 0 && (bitMask(1) & bitB) != 0 && (bitMask(1) & dirB) != 0){
               maskB |= bitMask(1);
               if((gpioVal & bitMask(0)) != 0){
                   valB |= bitMask(1); //GPIO0
               }else{
                   valB &= ~bitMask(1);//GPIO0
               }
           }
           if((gpioEnable & bitMask(1)) != 0 && (bitMask(7) & bitB) != 0 && (bitMask(7) & dirB) != 0){
               maskB |= bitMask(7);
               if((gpioVal & bitMask(1)) != 0){
                   valB |= bitMask(7); //GPIO1
               }else{
                   valB &= ~bitMask(7);//GPIO1
               }
           }
           if((gpioEnable & bitMask(2)) != 0 && (bitMask(4) & bitB) != 0 && (bitMask(4) & dirB) != 0){
               maskB |= bitMask(4);
               if((gpioVal & bitMask(2)) != 0){
                   valB |= bitMask(4); //GPIO2
               }else{
                   valB &= ~bitMask(4);//GPIO2
               }
           }
           if((gpioEnable & bitMask(3)) != 0 && (bitMask(6) & bitB) != 0 && (bitMask(6) & dirB) != 0){
               maskB |= bitMask(6);
               if((gpioVal & bitMask(3)) != 0){
                   valB |= bitMask(6); //GPIO3
               }else{
                   valB &= ~bitMask(6);//GPIO3
               }
           }
           if((gpioEnable & bitMask(4)) != 0 && (bitMask(3) & bitB) != 0 && (bitMask(3) & dirB) != 0){
               maskB |= bitMask(3);
               if((gpioVal & bitMask(4)) != 0){
                   valB |= bitMask(3); //GPIO4
               }else{
                   valB &= ~bitMask(3);//GPIO4
               }
           }


       }else if(chipModel ==ChipModel.CHIP_CH9103M){

           // GPIO0  - A3
           // GPIO1  - A2
           // GPIO2  - C2
           // GPIO3  - B6
           // GPIO4  - A0
           // GPIO5  - A6
           // GPIO6  - B3
           // GPIO7  - B5
           // GPIO8  - C0
           // GPIO9  - B2
           // GPIO10 - A5
           // GPIO11 - B4

           // GPIO0
           if((gpioEnable & bitMask(0)) != 0 && (bitMask(3) & bitA) != 0 && (bitMask(3) & dirA) != 0){
               maskA |= bitMask(3);
               if((gpioVal & bitMask(0)) != 0){
                   valA |= bitMask(3); //GPIO0
               }else{
                   valA &= ~bitMask(3);//GPIO0
               }
           }
           // GPIO1
           if((gpioEnable & bitMask(1)) != 0 && (bitMask(2) & bitA) != 0 && (bitMask(2) & dirA) != 0){
               maskA |= bitMask(2);
               if((gpioVal & bitMask(1)) != 0){
                   valA |= bitMask(2); //GPIO1
               }else{
                   valA &= ~bitMask(2);//GPIO1
               }
           }
           // GPIO2
           if((gpioEnable & bitMask(2)) != 0 && (bitMask(2) & bitC) != 0 && (bitMask(2) & dirC) != 0){
               if((gpioVal & bitMask(2)) != 0){
                   valC |= bitMask(2); //GPIO2
               }else{
                   valC &= ~bitMask(2);//GPIO2
               }
           }
           // GPIO3
           if((gpioEnable & bitMask(3)) != 0 && (bitMask(6) & bitB) != 0 && (bitMask(6) & dirB) != 0){
               maskB |= bitMask(6);
               if((gpioVal & bitMask(3)) != 0){
                   valB |= bitMask(6); //GPIO3
               }else{
                   valB &= ~bitMask(6);//GPIO3
               }
           }
           // GPIO4
           if((gpioEnable & bitMask(4)) != 0 && (bitMask(0) & bitA) != 0 && (bitMask(0) & dirA) != 0){
               maskA |= bitMask(0);
               if((gpioVal & bitMask(4)) != 0){
                   valA |= bitMask(0); //GPIO4
               }else{
                   valA &= ~bitMask(0);//GPIO4
               }
           }
           // GPIO5
           if((gpioEnable & bitMask(5)) != 0 && (bitMask(6) & bitA) != 0 && (bitMask(6) & dirA) != 0){
               maskA |= bitMask(6);
               if((gpioVal & bitMask(5)) != 0){
                   valA |= bitMask(6); //GPIO5
               }else{
                   valA &= ~bitMask(6);//GPIO5
               }
           }
           // GPIO6
           if((gpioEnable & bitMask(6)) != 0 && (bitMask(3) & bitB) != 0 && (bitMask(3) & dirB) != 0){
               maskB |= bitMask(3);
               if((gpioVal & bitMask(6)) != 0){
                   valB |= bitMask(3); //GPIO6
               }else{
                   valB &= ~bitMask(3);//GPIO6
               }
           }
           // GPIO7
           if((gpioEnable & bitMask(7)) != 0 && (bitMask(5) & bitB) != 0 && (bitMask(5) & dirB) != 0){
               maskB |= bitMask(5);
               if((gpioVal & bitMask(7)) != 0){
                   valB |= bitMask(5); //GPIO7
               }else{
                   valB &= ~bitMask(5);//GPIO7
               }
           }
           // GPIO8
           if((gpioEnable & bitMask(8)) != 0 && (bitMask(0) & bitC) != 0 && (bitMask(0) & dirC) != 0){
               if((gpioVal & bitMask(8)) != 0){
                   valC |= bitMask(0); //GPIO8
               }else{
                   valC &= ~bitMask(0);//GPIO8
               }
           }
           // GPIO9
           if((gpioEnable & bitMask(9)) != 0 && (bitMask(2) & bitB) != 0 && (bitMask(2) & dirB) != 0){
               maskB |= bitMask(2);
               if((gpioVal & bitMask(9)) != 0){
                   valB |= bitMask(2); //GPIO9
               }else{
                   valB &= ~bitMask(2);//GPIO9
               }
           }
           // GPIO10
           if((gpioEnable & bitMask(10)) != 0 && (bitMask(5) & bitA) != 0 && (bitMask(5) & dirA) != 0){
               maskA |= bitMask(5);
               if((gpioVal & bitMask(10)) != 0){
                   valA |= bitMask(5); //GPIO10
               }else{
                   valA &= ~bitMask(5);//GPIO10
               }
           }
           // GPIO11
           if((gpioEnable & bitMask(11)) != 0 && (bitMask(4) & bitB) != 0 && (bitMask(4) & dirB) != 0){
               maskB |= bitMask(4);
               if((gpioVal & bitMask(11)) != 0){
                   valB |= bitMask(4); //GPIO11
               }else{
                   valB &= ~bitMask(4);//GPIO11
               }
           }


       }else if(chipModel ==ChipModel.CHIP_CH9101UH){
           // GPIO0  - C2
           // GPIO1  - C3
           // GPIO2  - A3
           // GPIO3  - A2
           // GPIO4  - A5
           // GPIO6  - B4

           // GPIO0
           if((gpioEnable & bitMask(0)) != 0 && (bitMask(2) & bitC) != 0 && (bitMask(2) & dirC) != 0){
               if((gpioVal & bitMask(0)) != 0){
                   valC |= bitMask(2); //GPIO0
               }else{
                   valC &= ~bitMask(2);//GPIO0
               }
           }
           // GPIO1
           if((gpioEnable & bitMask(1)) != 0 && (bitMask(3) & bitC) != 0 && (bitMask(3) & dirC) != 0){
               if((gpioVal & bitMask(1)) != 0){
                   valC |= bitMask(3); //GPIO1
               }else{
                   valC &= ~bitMask(3);//GPIO1
               }
           }
           // GPIO2
           if((gpioEnable & bitMask(2)) != 0 && (bitMask(3) & bitA) != 0 && (bitMask(3) & dirA) != 0){
               maskA |= bitMask(3);
               if((gpioVal & bitMask(2)) != 0){
                   valA |= bitMask(3); //GPIO2
               }else{
                   valA &= ~bitMask(3);//GPIO2
               }
           }
           // GPIO3
           if((gpioEnable & bitMask(3)) != 0 && (bitMask(2) & bitA) != 0 && (bitMask(2) & dirA) != 0){
               maskA |= bitMask(2);
               if((gpioVal & bitMask(3)) != 0){
                   valA |= bitMask(2); //GPIO3
               }else{
                   valA &= ~bitMask(2);//GPIO3
               }
           }
           // GPIO4
           if((gpioEnable & bitMask(4)) != 0 && (bitMask(5) & bitA) != 0 && (bitMask(5) & dirA) != 0){
               maskA |= bitMask(5);
               if((gpioVal & bitMask(4)) != 0){
                   valA |= bitMask(5); //GPIO4
               }else{
                   valA &= ~bitMask(5);//GPIO4
               }
           }
           // GPIO6
           if((gpioEnable & bitMask(6)) != 0 && (bitMask(4) & bitB) != 0 && (bitMask(4) & dirB) != 0){
               maskB |= bitMask(4);
               if((gpioVal & bitMask(6)) != 0){
                   valB |= bitMask(4); //GPIO6
               }else{
                   valB &= ~bitMask(4);//GPIO6
               }
           }

       }

       // The mask goes in the low byte and the value in the high byte. Example: CH9103M GPIO0 set
       // HIGH gives maskA 0x08; with the rest of valA 0, Lowbyte is 0x0808.
       int Lowbyte = (maskA & 0xFF) | ((valA & 0xFF) << 8);
       int Highbyte = (maskB & 0xFF) | ((valB & 0xFF) << 8);

       log("#7 bitA->" + byteToBinary(maskA));
       log("#7 bitB->" + byteToBinary(maskB));
       log("#7 bitC->" + byteToBinary(dirC));
       log("#7 valA->" + byteToBinary(valA));
       log("#7 valB->" + byteToBinary(valB));
       log("#7 valC->" + byteToBinary(valC));

         // The 0xAB write comes first. Port C is then rewritten with the direction, value and
         // enable bytes just read plus any port C value change. That write is sent even when no
         // port C pin was selected.
         retval = UsbTransfer.vendorWriteTimeout(conn,GPIO_WRITE_REG_A,Lowbyte,Highbyte,2000);
       if(retval < 0){//write failed
           return false;
       }

       //dir and value of port C, then enable of port C
       byte Hbyte3 = (byte) (valC & 0xFF);
       byte Lbyte3 = (byte) (dirC & 0xFF);
       int Highbyte2 = (Lbyte3 & 0xFF) | ((Hbyte3 & 0xFF) << 8);
       int  Lowbyte2 = bitC & 0xFF;
       retval = UsbTransfer.vendorWriteTimeout(conn,GPIO_WRITE_REG_C,Highbyte2,Lowbyte2,2000);
       if(retval < 0){//write failed
           return false;
       }

       return true;

    }

    /**
     * Returns the number of GPIO pins of the detected chip.
     */
    public static int getGpioCount(SerialConnection conn) throws GPIOException {
        ChipModel chipModel = detectChipType(conn);

        //check chip detect failed
        if(chipModel == null){
            throw new GPIOException("failed to obtain chip detailed type");
        }
        //check with chip supported
        if(!chipModel.hasExtendedGpio)
            throw new GPIOException("the library doesn't support gpio of the chip");

        // The count comes from the model, not from the hardware. It is also the index limit that
        // setGpioValue and configureGpio apply to CH344L and CH344Q.
        return chipModel.extraCount;
    }

    /**
     * Check if the chip supports GPIO.
     * @throws GPIOException if chip type is unknown
     */
    public static boolean isGpioSupported(SerialConnection conn) throws GPIOException {
        ChipModel chipModel = detectChipType(conn);
        //check chip detect failed
        if(chipModel == null){
            // An unidentified chip throws instead of returning false. A false return means the
            // model is known but has no extended GPIO.
            throw new GPIOException("unknown chip detailed type");
        }
        return chipModel.hasExtendedGpio;
    }
}
