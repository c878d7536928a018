/*
 * Converts ISO 8583 messages to and from bytes, using field layouts loaded from an XML template in
 * the app's assets. getInstance creates one shared instance, and its constructor parses the
 * template with dom4j into the static Iso8583MessageAttr. pack writes an optional header, the
 * message type (field 0), a 64- or 128-bit bitmap and each present field in ascending bit order.
 * unpack reads them back in the same order, using the template for the header length and each
 * field's definition. The type and format objects attached to each field attribute do the encoding
 * and decoding of individual fields.
 */
package com.dorsaza.upos.sdk.packet.iso8583;

import android.content.Context;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.core.base.exception.CoreException;
import com.dorsaza.upos.sdk.packet.BasePackerInterface;
import com.dorsaza.upos.sdk.packet.iso8583.enumerate.EnumIsoFieldAction;
import com.dorsaza.upos.sdk.packet.iso8583.enumerate.IsoBaseCfgEnum;
import com.dorsaza.upos.sdk.packet.iso8583.exception.Iso8583Exception;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583Field;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583FieldAttr;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583Message;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583MessageAttr;
import com.dorsaza.upos.sdk.utils.common.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Iso8583Packer implements SDKInterface,BasePackerInterface<Iso8583Message,byte[]>{
	
	private static final String TAG = "Iso8583Packer";
	private static Context ctx;
	
	/**
	 * Shared by every instance and replaced whenever the constructor loads a template; unpack
	 * reads field definitions from here.
	 */
	private static Iso8583MessageAttr iso8583MsgAttr = new Iso8583MessageAttr();
	private static Iso8583Packer uniqueInstance = null;
	/**
	 * Asset path of the template; the two-argument getInstance replaces it, and later one-argument
	 * calls reuse the replaced path.
	 */
	private static String _tplFilePath="8583Tpl.xml";
	
	
	private Iso8583Packer(Context context) throws Iso8583Exception {
		ctx = context;
				
		iso8583MsgAttr = loadFmtFile(context,_tplFilePath);
	}
	/**
	 * Packs bits MSB-first: bit i lands in byte i/8 under mask 0x80 >> (i%8). For example, bits 0
	 * and 2 set give a first byte of 0xA0. The array length follows bitMap.size(), which is 64 or
	 * 128 for the BitSets built in pack.
	 */
	private byte[] bitSet2ByteArray(BitSet bitMap) {
		byte[] arrByte = new byte[bitMap.size() / 8];
		for (int i = 0; i < bitMap.size(); i++) {
			arrByte[i / 8] |= (bitMap.get(i) ? 1 : 0) << (7 - i % 8);
		}
		return arrByte;
	}
	/**
	 * Returns the byte's eight bits as ASCII '0'/'1' characters, left-padded with '0'. For 0x05,
	 * toBinaryString gives "101", which is copied into positions 5..7 to make "00000101". Masking
	 * with 0xff keeps negative bytes to eight digits.
	 */
	private byte[] byte2BinArray(byte srcByte) {
		byte[] tmpBytes = new byte[8];
		Arrays.fill(tmpBytes, (byte) '0');

		byte[] tmpSbin = Integer.toBinaryString(srcByte & 0xff).getBytes();
		int slen = tmpSbin.length;
		System.arraycopy(tmpSbin, 0, tmpBytes, 8 - slen, slen);

		return tmpBytes;
	}
	
	/**
	 * Iso8583Packer单例实例化
	 * @param context
	 * @return
	 * @throws Iso8583Exception
	 */
	public static synchronized Iso8583Packer getInstance(Context context) throws Iso8583Exception {
		// The context is used only when no instance exists yet; later calls return the cached
		// instance whatever context they pass.
		if (uniqueInstance == null) {
			uniqueInstance =  new Iso8583Packer(context);
		}
		return uniqueInstance;
	}
	
	/**
	 * Iso8583Packer单例实例化
	 * @param context 上下文
	 * @param tempFilePath 模板文件路径
	 * @return
	 * @throws Iso8583Exception
	 */
	public static synchronized Iso8583Packer getInstance(Context context,String tempFilePath) throws Iso8583Exception {
		// A different non-null path discards the cached instance so the template is reloaded; a
		// null or equal path keeps it.
		if (tempFilePath!=null && !tempFilePath.equals(_tplFilePath)){
			uniqueInstance = null;
			_tplFilePath = tempFilePath;
		}
		if (uniqueInstance == null) {
			uniqueInstance =  new Iso8583Packer(context);
		}
		return uniqueInstance;
	}
	/**
	 * 读取模板文件
	 * @param context
	 * @param _8583FmtFile
	 * @return
	 * @throws Iso8583Exception
	 */
	private static Iso8583MessageAttr loadFmtFile(Context context,String _8583FmtFile)
			throws Iso8583Exception {
		// Builds a fresh attribute set; the constructor stores it in the static field only if
		// loading completes without an exception.
		Iso8583MessageAttr iso8583attr = new Iso8583MessageAttr();
		InputStream ins = null;
		try {
			Log.d(TAG, "open config file _8583FmtFile:" + _8583FmtFile);
			// The template is read from the APK assets; a missing file surfaces as
			// Iso8583Exception carrying the IOException message.
			ins = context.getResources().getAssets().open(_8583FmtFile);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "open config file fail:");
			throw new Iso8583Exception("0000#" + e.getMessage());
		}

		SAXReader saxReader = new SAXReader();
		saxReader.setEncoding("UTF-8");
		Document doc;
		Element tmpEle;
		Log.d(TAG, "ins:" + ins);
		try {
			doc = saxReader.read(ins);
		} catch (DocumentException e1) {
			throw new Iso8583Exception("#" + e1.getMessage());

		}

		// 处理基本属性
		tmpEle = (Element) doc.selectSingleNode("/Fmt/BaseCfg");
		if (tmpEle == null) {
			throw new Iso8583Exception("0000#BaseCfg未定义");
		}

		int size = tmpEle.elements().size();
		// Each child of BaseCfg is dispatched by its element name; names with no matching
		// IsoBaseCfgEnum entry are ignored.
		for (int i = 0; i < size; i++) {

			String action = ((Element) tmpEle.elements().get(i)).getName();

			IsoBaseCfgEnum iso8583Cfgs = IsoBaseCfgEnum.getIsoCfg(action);
			if (iso8583Cfgs != null) {
				iso8583Cfgs.paserAction(iso8583attr, (Element) tmpEle
						.elements().get(i));
			}
		}

		// 处理域
		tmpEle = (Element) doc.selectSingleNode("/Fmt/Common");
		if (tmpEle == null) {
			throw new Iso8583Exception("0000#Common未定义");
		}

		Log.d(TAG, "fields size:" + tmpEle.elements().size());
		Iso8583FieldAttr iso8583FieldAttr;
		for (int i = 0; i < tmpEle.elements().size(); i++) {
			iso8583FieldAttr = new Iso8583FieldAttr();
			List listAttr = ((Element) tmpEle.elements().get(i)).attributes();
			// Unlike BaseCfg, every attribute on a field element must be known: a single
			// unrecognised attribute name aborts loading.
			for (int j = 0; j < listAttr.size(); j++) {
				String nodeName = ((Attribute) listAttr.get(j)).getName();
				Log.d(TAG, "fields listAttr name:" + nodeName);
				EnumIsoFieldAction fieldAction = EnumIsoFieldAction
						.getEnumIsoFieldAction(nodeName);
				if (fieldAction == null) {
					Log.e("noattr", ((Attribute) listAttr.get(j))
							.getName());
					throw new Iso8583Exception(((Attribute) listAttr.get(j))
							.getName() + "#属性配置错!");
  
				}
				fieldAction.paserAction(iso8583FieldAttr,
						(Attribute) listAttr.get(j));
			}
			
			// Fields are keyed by their bit number, so two elements with the same number leave
			// only the later one.
			iso8583attr.getIso8583FieldAttrs().put(
					iso8583FieldAttr.getiBitNo(), iso8583FieldAttr);
		}

		return iso8583attr;
	}
	public Iso8583MessageAttr getIso8583MsgAttr() {
		return iso8583MsgAttr;
	}
	
	/**
	 * 打包
	 * @param iso8583MessageModel 业务对象
	 * @return 打包出来的数据
	 * @throws Iso8583Exception
	 */
	@Override
	public byte[] pack(Iso8583Message iso8583MessageModel) throws Iso8583Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			
			HashMap<Integer, Iso8583Field> isoFields = iso8583MessageModel
					.getIsoFields();
			
			// 打包包头
			if (iso8583MessageModel.getPackHead() != null) {
				baos.write(iso8583MessageModel.getPackHead());
			}
			
			// 打包报文类型
			Iso8583Field iso8583msgCode = isoFields.get(0);
			// Field 0 holds the message type. It is encoded from getMsgCode with the field's send
			// format, and written only when the message has a field 0 entry.
			if(iso8583msgCode != null){
				baos.write(iso8583msgCode.getFieldAttr().getSendFmt()
					.paserPack(iso8583MessageModel.getMsgCode().getBytes(),
							iso8583msgCode.getFieldAttr()));
			}
			
			// 是否有64以上的域
			int iMaxField = Collections.max(isoFields.keySet());
			Log.d(TAG, "iMaxField value:" + iMaxField);
			BitSet bitMap;
			// Any field numbered above 64 needs the secondary bitmap: the map grows to 128 bits
			// and bit 0 (field 1) flags it. Collections.max throws on an empty field map, so at
			// least one field must be present. For example, fields 0, 3 and 70 give a 128-bit map
			// with bits 0, 2 and 69 set, encoded as first byte 0xA0 and ninth byte 0x04.
			if (iMaxField > 64) { // 有两个位图
				bitMap = new BitSet(128);
				bitMap.set(0, true);
			} else { // 只有一个位图
				bitMap = new BitSet(64);
			}

			// Field n maps to bit n-1. Only fields with a non-null value are marked, so fields
			// that are configured but empty are left out of the message.
			for (int iBitNo = 2; iBitNo <= iMaxField; iBitNo++) {
				Iso8583Field dataField = isoFields.get(iBitNo);
				if (dataField == null) {
					continue;
				}
				Object obj=dataField.getValue();
				if (obj != null) { // 设置位图
					Log.d(TAG, "BitNo value:"+dataField.getFieldAttr().getiBitNo());
					bitMap.set(iBitNo - 1);
				}
			}
			// 打包位图
			baos.write(bitSet2ByteArray(bitMap));
			
			Log.d(TAG,"size:"+bitMap.size());
			// Starting at bit 1 skips the secondary-bitmap flag, so field 1 is never written as
			// data; fields are emitted in ascending number, the order unpack reads them.
			for (int i = 1; i < bitMap.size(); i++) {

				if (bitMap.get(i)) {
					
					Iso8583Field dataField = isoFields.get(i + 1);
					// 没有检测到域的属性配置
					if (dataField == null) {
						throw new Iso8583Exception("0000#" + String.valueOf(i)
								+ "域属性未定义");
					}
					
					if(dataField.getValue()==null){
						throw new Iso8583Exception("0000#打包IO数据错");	
					}

					// Encoding, including any length prefix, is delegated to the field type's
					// packer.
					baos.write(dataField.getFieldAttr().getType()
							.packer(dataField));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new Iso8583Exception("0000#打包IO数据错");
		}
		return baos.toByteArray();
	}
	
	/**
	 * 解包
	 * @param unpackBuffer 解包数据
	 * @return 业务对象
	 * @throws CoreException
	 */
	@Override
	public Iso8583Message unpack(byte[] unpackBuffer) throws CoreException {
		// The message is built from the template's field definitions; field 0 is then looked up on
		// it to decode the message type.
		Iso8583Message iso8583MessageModel = null;
		try {	
			Map<Integer, Iso8583FieldAttr> iso8583FieldAttrMap = iso8583MsgAttr.getIso8583FieldAttrs();
			Log.d(TAG, "map:" + iso8583FieldAttrMap.size());
			iso8583MessageModel = new Iso8583Message(iso8583FieldAttrMap);
		} catch (CoreException e1) {
			e1.printStackTrace();	
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(unpackBuffer);
		try {
			// 先解包包头
			byte[] head = new byte[iso8583MsgAttr.getBaseCfg().getHeadLen()];
			bais.read(head);
			Log.d(TAG, "_temp:" + head.length
					+ ByteUtils.byteArray2HexString(head));

			iso8583MessageModel.setPackHead(head);

			// 解包消息类型
			HashMap<Integer, Iso8583Field> isoFields = iso8583MessageModel
					.getIsoFields();
			Log.d(TAG, "map size:" + isoFields.size());

			Iso8583Field msgCodeModel = isoFields.get(0);
			if(msgCodeModel != null){
				byte[] _temp = msgCodeModel.getFieldAttr().getRecvFmt()
					.paserUnPack(bais, msgCodeModel.getFieldAttr());
				iso8583MessageModel.setMsgCode(new String(_temp));
			}
			// 解包位图
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The first bitmap byte goes into baos so that it and the remaining bitmap bytes end
			// up in one array.
			baos.write(bais.read());
			byte[] temp = baos.toByteArray();

			temp = byte2BinArray(temp[0]);
		
			Log.d(TAG, "bitMap:" + ByteUtils.byteArray2HexString(temp));
			String strBitmap = "";

			// The top bit of the first byte decides the bitmap length. For example, 0xA0 becomes
			// "10100000", so 15 more bytes follow for 128 bits in total; otherwise 7 more are read
			// for 64.
			if (temp[0] == '1') {
				temp = new byte[15];
			} else {
				temp = new byte[7];
			}
			
			bais.read(temp);
			baos.write(temp);

			temp = baos.toByteArray();

			// strBitmap holds one '0'/'1' character per bit, 64 or 128 characters long.
			for (int i = 0; i < temp.length; i++) {
				strBitmap += new String(byte2BinArray(temp[i]));
			}

			Log.d(TAG, "strBitmap:" + strBitmap);


			// 取属性配置
			for (int i = 1; i < strBitmap.length(); i++) {
				if (strBitmap.charAt(i) == '1') { // 有该域
					Map<Integer, Iso8583FieldAttr> maps = iso8583MsgAttr.getIso8583FieldAttrs();
					Iso8583FieldAttr attr = maps.get(i + 1);
					// A bit set for a field with no template definition aborts the unpack with
					// CoreException.
					if (attr == null) {
						throw new CoreException(String.valueOf(i + 1) + "域未定义");
					}

					byte[] fieldData = attr.getType().unpacker(
							attr, bais);
					Iso8583Field dataField = new Iso8583Field(attr, fieldData);
					iso8583MessageModel.setBitData(i + 1, dataField);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();	
		}
		return iso8583MessageModel;
	}
}
