/*
 * Defines the four field data formats n, an, ans and b, each pairing a pack step that checks and
 * encodes a field's body with an unpack step that reads the body back from a stream. Packing
 * returns the body only, because IsoType writes the length prefix of variable fields. Unpacking,
 * by contrast, reads the prefix itself, because IsoType's unpackers simply delegate here. The n
 * format sends digits through IsoUtil's BCD conversion and pads odd digit counts with the field's
 * pad direction and character, while the other three formats pass bytes through unchanged.
 */
package com.dorsaza.upos.sdk.packet.iso8583.enumerate;

import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583FieldAttr;
import com.dorsaza.upos.sdk.packet.iso8583.utils.IsoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 *摘要：ISO8583域字段格式定义
 *描述：定义域字段格式，对域字段格式进行解析
 */
public enum IsoFormat {
	n("n") {
		@Override
		public byte[] paserPack(byte[] srcData, Iso8583FieldAttr attr) throws IllegalArgumentException {
			byte[] byTemp = srcData;
			if (attr.getType() == IsoType.FIX) {
				if (byTemp.length > attr.getLength()) {
					throw new IllegalArgumentException("域：" + attr.getiBitNo() + "长度超范围");
				} else if (attr.getLength() - byTemp.length > 1) {
					throw new IllegalArgumentException("域：" + attr.getiBitNo() + "值过小");
				} else if (byTemp.length < attr.getLength() + attr.getLength() % 2) {
					if (attr.getPadDir() == null) {
						throw new IllegalArgumentException("域：" + attr.getiBitNo() + "无补位");
					} else if (attr.getStrPadChar() == null) {
						throw new IllegalArgumentException("域：" + attr.getiBitNo() + "无补位字符");
					} else {
						// Only the first byte of the pad string is used as the pad character. The
						// value is padded to the length, rounded up to even, which unpack reads.
						byTemp = attr.getPadDir().paserPadding(byTemp, attr.getLength() + attr.getLength() % 2 - byTemp.length, attr.getStrPadChar().getBytes()[0]);
					}
				}
			} else {
				if (byTemp.length % 2 == 1) {
					if (attr.getPadDir() == null) {
						throw new IllegalArgumentException("域：" + attr.getiBitNo() + "无补位");
					} else if (attr.getStrPadChar() == null) {
						throw new IllegalArgumentException("域：" + attr.getiBitNo() + "无补位字符");
					} else {
						byTemp = attr.getPadDir().paserPadding(byTemp, 1, attr.getStrPadChar().getBytes()[0]);
					}
				}
			}
			// Unpack reads back len/2 + len%2 bytes for len digits (3 bytes for 5 digits), so this
			// output must be that size.
			byTemp = IsoUtil.byteToBCD(byTemp);
			return byTemp;
		};

		@Override
		public byte[] paserUnPack(ByteArrayInputStream datas, Iso8583FieldAttr attr) throws IllegalArgumentException {
			// The digit count comes from the configured length for FIX, or from a 1-byte (LLVAR)
			// or 2-byte (LLLVAR) prefix decoded by IsoUtil.byteToInt.
			int len = 0;
			byte[] byLen = null;
			if (attr.getType() == IsoType.FIX) {
				len = attr.getLength();
			} else {
				// 取变长域长度
				if (attr.getType() == IsoType.LLVAR) {
					byLen = new byte[1];
				} else if (attr.getType() == IsoType.LLLVAR) {
					byLen = new byte[2];
				}
				try {
					datas.read(byLen);
				} catch (IOException e) {
					e.printStackTrace();
				}
				len = IsoUtil.byteToInt(byLen);
			}
			// A zero count means an empty field and yields null rather than an empty array. A
			// count above the configured maximum is rejected before any body bytes are read.
			if (len <= 0) {
				return null;
			} else if (len > attr.getLength()) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "长度错");
			}
			// Digits are stored two per byte, rounded up, so 5 digits read 3 bytes.
			byte[] byTemp = new byte[len / 2 + len % 2];
			try {
				datas.read(byTemp);
			} catch (IOException e) {
				e.printStackTrace();
			}

			byTemp = IsoUtil.bcdToByte(byTemp);
			// An odd count means pack added one pad digit, which is removed here from the side set
			// by the pad direction. For example, FIX length 3 reads 2 bytes, converts them to 4
			// digits and drops 1 to return 3.
			if (len % 2 == 1) {
				byTemp = attr.getPadDir().paserUnPadding(byTemp, 1);
			}

			return byTemp;
		}
	},
	an("an") {

		@Override
		public byte[] paserPack(byte[] srcData, Iso8583FieldAttr attr) throws IllegalArgumentException {
			// Only FIX fields are checked, and only for an exact length match. Variable-length
			// values are returned unchanged, with no maximum checked while packing.
			if ((srcData.length != attr.getLength()) && (attr.getType() == IsoType.FIX)) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "长度错误");
			}
			return srcData;
		};

		@Override
		public byte[] paserUnPack(ByteArrayInputStream datas, Iso8583FieldAttr attr) {
			// The length comes from the same place as in n, but here it counts bytes, and exactly
			// that many are read with no padding to remove.
			int len = 0;
			byte[] byLen = null;
			if (attr.getType() == IsoType.FIX) {
				len = attr.getLength();
			} else if (attr.getType() == IsoType.LLVAR) {
				// 取变长域长度
				byLen = new byte[1];
				try {
					datas.read(byLen);
				} catch (IOException e) {
					e.printStackTrace();
				}
				len = IsoUtil.byteToInt(byLen);
			} else if (attr.getType() == IsoType.LLLVAR) {
				byLen = new byte[2];
				try {
					datas.read(byLen);
				} catch (IOException e) {
					e.printStackTrace();
				}
				len = IsoUtil.byteToInt(byLen);
			}

			if (len <= 0) {
				return null;
			} else if (len > attr.getLength()) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "长度错");
			}
			byte[] byTemp = new byte[len];
			try {
				datas.read(byTemp);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return byTemp;
		}
	},
	ans("ans") {
		@Override
		public byte[] paserPack(byte[] srcData, Iso8583FieldAttr attr) throws IllegalArgumentException {
			if ((srcData.length != attr.getLength()) && (attr.getType() == IsoType.FIX)) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "长度错误");
			}
			return srcData;
		};

		@Override
		public byte[] paserUnPack(ByteArrayInputStream datas, Iso8583FieldAttr attr) {
			int len = 0;
			// byTemp first holds the length prefix and is then reused for the body.
			byte[] byTemp = null;
			if (attr.getType() == IsoType.FIX) {
				len = attr.getLength();
			} else if (attr.getType() == IsoType.LLVAR) {
				// 取变长域长度
				byTemp = new byte[1];
				try {
					datas.read(byTemp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				len = IsoUtil.byteToInt(byTemp);
			} else if (attr.getType() == IsoType.LLLVAR) {
				byTemp  = new byte[2];
				try {
					datas.read(byTemp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				len = IsoUtil.byteToInt(byTemp);
			}
			
			if (len <= 0) {
				return null;
			} else if (len > attr.getLength()) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "长度错");
			}
			byTemp = new byte[len];
			try {
				datas.read(byTemp);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return byTemp;
		}
	},
	b("b") {
		@Override
		public byte[] paserPack(byte[] srcData, Iso8583FieldAttr attr) throws IllegalArgumentException {
			if ((srcData.length != attr.getLength()) && (attr.getType() == IsoType.FIX)) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "长度错误");
			}
			return srcData;
		};

		@Override
		public byte[] paserUnPack(ByteArrayInputStream datas, Iso8583FieldAttr attr) {
			int len = 0;
			byte[] byTemp = null;
			if (attr.getType() == IsoType.FIX) {
				len = attr.getLength();
			} else if (attr.getType() == IsoType.LLVAR) {
				// 取变长域长度
				len = IsoUtil.byteToInt(new byte[] { (byte) datas.read() });
			} else if (attr.getType() == IsoType.LLLVAR) {
				byTemp  = new byte[2];
				try {
					datas.read(byTemp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				len = IsoUtil.byteToInt(byTemp);
			}
			if (len <= 0) {
				return null;
			} else if (len > attr.getLength()) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "长度错");
			}
			byTemp = new byte[len];
			try {
				datas.read(byTemp);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return byTemp;
		}
	};

	private IsoFormat(String sType) {
		this.sFormat = sType;
	}

	/**
	 * The match against sFormat is case-sensitive, so "n" finds n but "N" returns null. The
	 * configuration handlers turn that null into an Iso8583Exception.
	 */
	public static IsoFormat getIsoFormat(String sFormat) {
		IsoFormat[] formats = IsoFormat.values();
		for (IsoFormat format : formats) {
			if (format.sFormat.equals(sFormat)) {
				return format;
			}
		}
		return null;
	}

	String sFormat;

	/**
	 * Returns the body only. For LLVAR and LLLVAR the caller writes the length prefix before it.
	 */
	public abstract byte[] paserPack(byte[] srcData, Iso8583FieldAttr attr) throws IllegalArgumentException;

	/**
	 * Reads the length prefix, if any, and then the body from the stream, leaving the stream at
	 * the next field. Returns null when the length is zero.
	 */
	public abstract byte[] paserUnPack(ByteArrayInputStream datas, Iso8583FieldAttr attr)
			throws IllegalArgumentException;
}
