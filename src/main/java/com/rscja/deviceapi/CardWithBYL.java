/*
 * Wraps a card reader and a PSAM module behind one shared instance, and runs balance queries, fare
 * deductions and deduction confirmations through calls on DeviceAPI. init must run first: it
 * starts the RFID part, then the PSAM part, and hands the configured device name, UART and baud
 * rate to DeviceAPI. Each query checks the first reply byte as a status, where zero means success,
 * then cuts the rest of the reply into fields at fixed offsets and returns them as strings.
 * Consume also builds a printed card number from four reply bytes, using a digit reordering and a
 * check digit. When isLog is set, Consume appends records to a dated log file whose path is passed
 * to the device call, and the log folder is pruned once it holds more than seven files.
 */
package com.rscja.deviceapi;

import android.os.Environment;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 此类用于操作读卡器
 */
public class CardWithBYL extends Device {

	// 单例
	private static CardWithBYL single = null;

	private String TAG = StringUtility.TAG + "CardWithBYL";

	// 是否打开调式
	private boolean DEBUG = StringUtility.DEBUG;

	/**
	 * Public, so callers can reach the reader object directly; init and free drive it together
	 * with mPSAM.
	 */
	public RFIDWithISO14443A mRFID = RFIDWithISO14443A.getInstance_2();
	private PSAM mPSAM = PSAM.getInstance();

	/**
	 * Supplies the device name, UART and baud rate that init passes to DeviceAPI.setBYLUart.
	 */
	private DeviceConfiguration config = DeviceConfiguration.builderRFIDConfiguration(); // 关于设备的配置
	
	
	/**
	 * Gates writeLog, writeLog2 and deleteFile, and decides the logging flag that Consume sends
	 * with the deduction command.
	 */
	private boolean isLog = false;
	
	//log路径
	String log_path = "/storage/sdcard0/byllog/";

	/**
	 * Set by writeLog to the current day's log file and passed to CardConsume; until writeLog runs
	 * with logging on, it keeps its initial value.
	 */
	String logfilePath = "";

	
	/**
	 * 构造函数
	 * 
	 * @throws ConfigurationException
	 */
	private CardWithBYL() throws ConfigurationException {
	}

	/**
	 * 取一个读卡的对象，读卡的接口必须是唯一的<br>
	 * 返回:一个CardWithBYL的实例<br>
	 * 抛出:ConfigurationException<br>
	 */
	public synchronized static CardWithBYL getInstance() throws ConfigurationException {
		// The method is already synchronized, so the inner lock and second null check only repeat
		// the same guard; either way the constructor runs at most once.
		if (single == null) {
			synchronized (CardWithBYL.class) {
				if (single == null) {
					single = new CardWithBYL();
				}
			}
		}
		return single;
	}

	@Override
	protected DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}

	/**
	 * 初始化读卡器,操作读卡器之前必须初始化<br>
	 * 返回:如果初始化成功返回true <br>
	 */
	public synchronized boolean init() {
		Log.i(TAG, "init()  ------mRFID.init()");
		// PSAM init runs only if RFID init succeeded, so a false result can come from either step.
		boolean flag = mRFID.init();
		if (flag)
		{
			flag = mPSAM.init();
			Log.i(TAG, "init()  ------mPSAM.init()");
		}
		
		// Runs whatever the init result is, so the UART settings are always pushed to DeviceAPI.
		DeviceAPI.getInstance().setBYLUart(this.config.getDeviceName(), this.config.getUart(), this.config.getBaudrate());
		
		return flag;
	}

	/**
	 * 释放读卡器资源<br>
	 * 返回:如果PSAM释放成功返回true <br>
	 */
	public synchronized boolean free() {
		// The RFID free result is ignored; only the PSAM result reaches the caller.
		mRFID.free();
		return mPSAM.free();
	}

	/**
	 * 获取卡上余额
	 * 
	 * @return
	 */
	public String[] getBalance() {

		byte[] b_balanceTxt = getDeviceAPI().CardBalance();
		if (b_balanceTxt == null || b_balanceTxt.length == 0)
			return null;
		// Byte 0 is the status, and any non-zero value gives null.
		if (b_balanceTxt[0] != 0x0) {
			Log.e(TAG, "init() err:" + b_balanceTxt[0]);
			return null;
		}

		byte b_money = b_balanceTxt[1];

		byte b_t1[] = Arrays.copyOfRange(b_balanceTxt, 2, 6);// 卡上余额,解析成实际余额请除以100。
		byte b_t2[] = Arrays.copyOfRange(b_balanceTxt, 6, 10);// 卡状态信息上次操作日期
		byte b_t3[] = Arrays.copyOfRange(b_balanceTxt, 10, 14);// 卡状态信息为截止日期

		String s[] = new String[3];
		long ll = StringUtility.byteArrayTolong(b_t1);
		DecimalFormat fnum = new DecimalFormat("##0.00");
		// The raw value is in hundredths, so 1234 becomes "12.34" and 5 becomes "0.05" under the
		// "##0.00" pattern.
		s[0] = fnum.format(ll * 1.0F / 100);
		s[1] = StringUtility.bytes2HexString(b_t2, b_t2.length);
		s[2] = StringUtility.bytes2HexString(b_t3, b_t3.length);
		return s;
	}

	public String[] Consume(float money) {
		Log.i(TAG, "Consume1111111111111111111111111111111111");
		
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate1 = new Date(System.currentTimeMillis());
		// A 14-digit local timestamp, which is sent to the device as the transaction time after
		// conversion by hexString2Bytes.
		String s_time = formatter1.format(curDate1);

		// Converts the amount to the nearest whole number of hundredths, so a float slightly below
		// 2.10 still gives 210. The "%08x" format then gives a lowercase hex string of eight
		// digits for the device, e.g. 1234 becomes "000004d2".
		int temp = Math.round(money * 100);
		String smoney = String.format("%08x", temp);

		byte[] b_date = new byte[8];
		for (int ks = 0; ks < 8; ks++) {
			String stemp = s_time.substring(ks, ks + 1);
			b_date[ks] = Byte.parseByte(stemp);
		}

	       String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

			writeLog("\r\n" + str);
			
			Log.i(TAG, "Consume222222222222222222222222");
							
					int i_log = 0;
					// The device receives 1 when file logging is on and 0 otherwise.
					if(isLog){
						i_log = 1;
					}
					
					writeLog2();
	       
	       // 发送消费命令
					byte[] c_psam_result = getDeviceAPI().CardConsume(StringUtility.hexString2Bytes(s_time), StringUtility.hexString2Chars(smoney),logfilePath,i_log);
			
		// A null or empty reply means no transaction data, and the caller gets null rather than an
		// error message.
		if (c_psam_result == null || c_psam_result.length == 0){
			
					return null;
		}
			

		// Status 0 and status 1 both go on to parse the record; any other status returns a
		// one-element array with the text from getMessage, such as "余额不足(-70)".
		if (c_psam_result[0] != 0x0 && c_psam_result[0] != 0x01) {
			return new String[] { getMessage(c_psam_result[0]) };
		}

		
		for(int i = 0; i < c_psam_result.length; i++){
			Log.i(TAG, "Consume() result["+ i +"] = " +  StringUtility.byte2HexString(c_psam_result[i]));
		}
			
			// 按固定偏移把返回的交易记录拆成各个字段

			byte[] b_date1 = Arrays.copyOfRange(c_psam_result, 2, 9);
			
			// Offsets are fixed. If the reply is shorter than 58 bytes, copyOfRange pads the
			// missing tail with zeros, and it throws once a start offset passes the reply length.
			byte[] b_posid = Arrays.copyOfRange(c_psam_result, 9, 15);
			
			byte[] b_psam = Arrays.copyOfRange(c_psam_result, 15, 19);
			
			byte[] b_card = Arrays.copyOfRange(c_psam_result, 19, 27);
			
			// Takes the last four of the eight card bytes. For bytes 00 BC 61 4E, the hex string
			// "00BC614E" parses to 12345678, and reverse then turns that into "7856341200".
			byte[] b_card_id = Arrays.copyOfRange(b_card, b_card.length-4, b_card.length);
			
			String strId = String.valueOf(Long.parseLong(StringUtility.bytes2HexString(b_card_id), 16));
			
			
			int chekno[] = reverse(strId);

			strId = "";
			for(int ikn = 0; ikn < chekno.length; ikn++){
				strId += String.format("%02d", chekno[ikn]);
			}
			
			
			byte[] b_cpu = Arrays.copyOfRange(c_psam_result, 27, 29);
			
			byte[] b_card_city = Arrays.copyOfRange(c_psam_result, 29, 31);
			
			byte[] b_old_money = Arrays.copyOfRange(c_psam_result, 31, 35);
			
			byte[] b_money = Arrays.copyOfRange(c_psam_result, 35, 39);
			
			byte[] type = Arrays.copyOfRange(c_psam_result, 39, 40);
			
			byte[] tac = Arrays.copyOfRange(c_psam_result, 40, 44);
			
			byte[] hangye = Arrays.copyOfRange(c_psam_result, 44, 46);
			
			byte[] card_flag = Arrays.copyOfRange(c_psam_result, 46, 47);
			
			byte[] valid_date = Arrays.copyOfRange(c_psam_result, 47, 55);
			
			byte[] chiptype = Arrays.copyOfRange(c_psam_result, 55, 56);
			
			byte[] deal_flag = Arrays.copyOfRange(c_psam_result, 56, 57);
			
			
			byte[] card_version = Arrays.copyOfRange(c_psam_result, 57, 58);
			

			// Only a status of 0 writes the detailed record to the log; status 1 still returns the
			// parsed fields.
			if (c_psam_result[0] == 0x0) 
			{
				Log.i(TAG, "CardWithBYL.java开始记录日志......");
				
				
				String s_date1 = StringUtility.bytes2HexString(b_date1, b_date1.length);
				String s_posid_hex = StringUtility.bytes2HexString(b_posid);
				String s_psam_hex = StringUtility.bytes2HexString(b_psam);
				String s_card_hex = StringUtility.bytes2HexString(b_card);
				String s_cpu_hex = StringUtility.bytes2HexString(b_cpu);
				String s_card_city_hex = StringUtility.bytes2HexString(b_card_city);
				
				
				String s_money1 = StringUtility.byteArrayTolong(b_old_money) * 1.0F / 100
						 + "";
				String s_money = StringUtility.byteArrayTolong(b_money) * 1.0F / 100
						 + "";
				
				String s_tac = StringUtility.bytes2HexString(tac);
				String s_trans_type = StringUtility.bytes2HexString(type);
				String s_hangye_hex = StringUtility.bytes2HexString(hangye);
				String s_card_flag_hex = StringUtility.bytes2HexString(card_flag);
				String s_valid_date_hex = StringUtility.bytes2HexString(valid_date);
				String s_chiptype_hex = StringUtility.bytes2HexString(chiptype);
				String s_deal_flag_hex = StringUtility.bytes2HexString(deal_flag);
				String s_card_version_hex = StringUtility.bytes2HexString(card_version);

				// Prefixes "U" and the check digit: "7856341200" gets check digit 2, giving
				// "U27856341200".
				String sCardId = "U"+doGetCheckCode(strId)+strId;
				writeLog("\r\n" + "CardWithBYL.java------>\r\n" + "Time:" + s_date1 + "\r\n" + "pos:" + s_posid_hex
						+ "\r\n" + "psam:" + s_psam_hex + "\r\n" + "card:" + s_card_hex + "\r\n" + "cpu:"
						+ s_cpu_hex + "\r\n" + "city:" + s_card_city_hex + "\r\n" + "old:" + s_money1 + "\r\n" +
						"consume:" 	+ s_money + "\r\n" + "type:" + s_trans_type + "\r\n" + "tac:" + s_tac + "\r\n"
						+ "hy:" + s_hangye_hex + "\r\n" + "cardflag:" + s_card_flag_hex + "\r\n" + "valid_date:" + s_valid_date_hex + "\r\n" + "chiptype:"
						+ s_chiptype_hex + "\r\n" + "dealflag:" + s_deal_flag_hex + "\r\n" + "cardversion:" + s_card_version_hex 
						+ "\r\n" + "strId:" + sCardId
										+ "\r\n---------------------------------");
			
			}

			// The slots are: 0–5 are hex strings for time, POS, PSAM, card, CPU and city; 6 and 7
			// are the old balance and the amount as float strings in whole units; 8–15 are hex
			// fields; 16 is the printed card number; 17 is the status byte as a decimal string.
			String item[] = new String[18];

			item[0] = StringUtility.bytes2HexString(b_date1, b_date1.length);
			item[1] = StringUtility.bytes2HexString(b_posid);
			item[2] = StringUtility.bytes2HexString(b_psam);
			item[3] = StringUtility.bytes2HexString(b_card);
			item[4] = StringUtility.bytes2HexString(b_cpu);
			item[5] = StringUtility.bytes2HexString(b_card_city);
			item[6] = StringUtility.byteArrayTolong(b_old_money) * 1.0F / 100
					 + "";
			item[7] = StringUtility.byteArrayTolong(b_money) * 1.0F / 100
					+ "";
			item[8] = StringUtility.bytes2HexString(type);
			item[9] = StringUtility.bytes2HexString(tac);
			item[10] = StringUtility.bytes2HexString(hangye);
			item[11] = StringUtility.bytes2HexString(card_flag);
			item[12] = StringUtility.bytes2HexString(valid_date);
			item[13] = StringUtility.bytes2HexString(chiptype);
			item[14] = StringUtility.bytes2HexString(deal_flag);
			item[15] = StringUtility.bytes2HexString(card_version);
			item[16] = "U"+doGetCheckCode(strId)+strId;
			item[17] = String.valueOf(c_psam_result[0]);
			
			
			return item;
	}

	   public String getPsamCardID() {
		   byte[] c_psam_id = getDeviceAPI().getPsamId();
		   
			if (c_psam_id == null || c_psam_id.length == 0)
			{
				return null;
			}
			if (c_psam_id[0] != 0x0) {
				Log.e(TAG, "getPsamCardID() err:" + c_psam_id[0]);
				return null;
			}
		   
			// Copies seven bytes after the status and one skipped byte, but only the first six of
			// them are turned into hex.
			byte[] b_id = Arrays.copyOfRange(c_psam_id, 2, 9);
			
			return StringUtility.bytes2HexString(b_id, b_id.length-1);
	   }
	   
	   public void cleanFaultCard() {
		   getDeviceAPI().CleanVar();
	   }
	    
		/**
		 * Because the input comes from a four-byte unsigned value, it has at most ten digits. Left
		 * padding to ten digits therefore always gives five decimal pairs, and these are stored in
		 * reverse order: "12345678" becomes "0012345678" and then [78, 56, 34, 12, 0]. Empty or
		 * null input gives null.
		 */
		private int[] reverse(String hex){
			
			if(hex == null || hex.length() == 0)
				return null;
			
			for(int i = 10-hex.length(); i > 0; i--){
				hex = "0" + hex;
			}
			int ints[] = new int[hex.length() / 2];
			for(int i = 0; i < ints.length; i++){
				ints[ints.length-1-i] = Integer.parseInt(hex.substring(i*2, i*2+2), 10);
				Log.i(TAG, "reverse() ints["+(ints.length-1-i) + "] = " + ints[ints.length-1-i]);
			}
			
			return ints;
		}

	/**
	 * Odd-index digits are doubled and digit-summed, and even-index digits are added as they are.
	 * For "7856341200" the even positions give 16 and the doubled odd positions give 7+3+8+4+0=22,
	 * so the sum is 38. That becomes (10 - 8) % 10 = 2. The loop reads exactly ten digits.
	 */
	private String doGetCheckCode(String strID) {
		int t_ID[] = new int[strID.length()];
		if (t_ID.length < 8)
		{
			return null;
		}
		
		
		
		for (int i = 0; i < t_ID.length; i++) {
			t_ID[i] = Integer.parseInt(strID.substring(i, i+1), 10);
		}

		int sum = 0;
		for (int i = 0; i < 10; i++) {
			if (i % 2 != 0) {
				int var = t_ID[i] * 2;
				if (var >= 10) {
					sum += var / 10;
					sum += var % 10;
				} else {
					sum += var;
				}
			} else {
				sum += t_ID[i];
			}
		}

		if (sum <= 10) {
			sum = (10 - sum);
		} else {
			sum %= 10;
			sum = (10 - sum) % 10;
		}

		return String.valueOf(sum);
	}


	
	/**
	 * Maps negative device status codes to user-facing messages, then appends the code in
	 * parentheses. Codes not listed fall back to "扣款失败", so -99 gives "扣款失败(-99)".
	 */
	public String getMessage(int status)
	{
		String msg = "";
		switch (status)
		{
			case -55 : case -211: case -212: case -213: case -214 :
				msg = "不在有效期";
				break;
			case -70 :
				msg = "余额不足";
				break;
			case -72: case -71: case -34 :
				msg = "无效卡";
				break;
			case -65 : case -63 :
				msg = "扣款失败，联系公共交通卡客服";
				break;
			case -61: case -62 :
				msg = "扣款失败，再刷一次";
				break;
			case -66:
				msg = "请重刷故障卡";
				break;
			case -31: case -45: case -5: case -3: case -33:
				msg = "请重新刷卡";
				break;
			case -84:case -80:
				msg = "请重新刷卡";
				break;
			case -7:
				msg = "请重新刷卡";
				break;
			case -50:
				msg = "余额不足";
				break;
			default:
				msg = "扣款失败";
				break;
		}
		
		return msg + "(" + status + ")";
	}
	


	
	public String cardConsumeConfirm(String time, String dealnum, String cardnum) {
		
		
		
		Log.i(TAG, "dealnum=" + dealnum);
		
		Log.i(TAG, "cardnum=" + cardnum);
		
		Log.i(TAG, "time=" + time);
		
		Log.i(TAG, "new dealnum=" + dealnum);
		
		// The time, deal number and card number arrive as strings and are converted for the native
		// confirm call. The logging loops below read two chars of the deal number and eight of the
		// card number.
		byte[] ctime = StringUtility.hexString2Bytes(time);
		
		char[] dealnum2 = StringUtility.hexString2Chars(dealnum);
			
		char[] cardnum2 = StringUtility.hexString2Chars(cardnum);
		
		for(int i = 0; i < ctime.length; i++){
			Log.i(TAG, "ctime[" + i  + "]=" +ctime[i]);
		}
		
		for(int i = 0; i < 2; i++){
			Log.i(TAG, "dealnum2[" + i  + "]=" +(int) dealnum2[i]);
		}
		
		
		for(int i = 0; i < 8; i++){
			
			Log.i(TAG, "cardnum2[" + i  + "]=" +(int) cardnum2[i]);
		}
		

		
		if(DEBUG){
			Log.i(TAG, "cardConsumeConfirm");
		}
		
		String str = "";
		byte[] b = getDeviceAPI().CardConsumeConfirm(ctime, dealnum2, cardnum2);
		
		// A null or empty reply gives null, as in the other calls. The second byte is a declared
		// length, capped to the bytes actually present.
		if (b == null || b.length == 0)
			return null;
		// A status byte of 0 with a length byte returns the data bytes as hex. Any other reply,
		// including a lone 0 byte, returns the status in parentheses, such as "(-5)" or "(0)".
		if(b[0] == 0 && b.length >= 2)
		{
			int len = Math.min(b[1] & 0xFF, b.length - 2);
			byte[] data = new byte[len];
			for(int i = 0; i < len; i++)
			{
				data[i] = b[i+2];
			}
			str = StringUtility.bytes2HexString(data);
		}
		else
		{
			str = "(" + b[0] + ")";
		}
		
		return str;

	}

	/**
	 * Reads the first four hex digits as a 16-bit number, adds one, and keeps the low 16 bits.
	 * "0AFF" gives 2816, which is "0B00", and "FFFF" wraps to "0000".
	 */
	private String getNewData(String deal) {
		
		int temp1 = Integer.parseInt(deal.substring(0, 2), 16);
		int temp2 = Integer.parseInt(deal.substring(2, 4), 16);
		
		int data = (temp1)*256+temp2+1;

		byte[] byte_src = { (byte) ((0xff00 & data) >> 8), (byte) (0x00ff & data) };
		
		
		
		return bytesToHexString(byte_src, byte_src.length);
	}
	
	/**
	 * @param src
	 *            byte数组
	 * @param size
	 *            取样的长度
	 * @return
	 */
	public static String bytesToHexString(byte[] src, int size) {
		String str = "";
		try {
			for (int i = 0; i < size; i++) {
				str += byte2HexString(src[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static String byte2HexString(byte src) {
		String str = "";
		try {
			// Masking to 0–255 makes negative bytes print unsigned, so -1 gives "FF", and single
			// digits are zero-padded, so 5 gives "05".
			int v = src & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() == 1) {

				hv = "0" + hv;
			}

			str += hv.toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	
	
	/**
	 * 日志开关，当前调用不产生任何效果
	 * @param isLog
	 */
	
	public  void setLog(boolean isLog){
	}
	

	
	/***
	 * 
	 * 写日志
	 */
	 private void writeLog2() {
		
		 if(!isLog){
			 return;
		 }
		 
		 String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		
			// Writes to a single api_log.txt in the external storage root, separate from the dated
			// files under log_path.
			String filePath  = Environment.getExternalStorageDirectory() + File.separator + "api_log.txt";
			
			File logfile = new File(filePath);
			if(!logfile.exists()){
				try {
					logfile.createNewFile();
					Runtime runtime =Runtime.getRuntime() ;
					// A newly created file gets mode 0666 through a shell command; failures of
					// creation or chmod are swallowed, and the write below still tries.
					runtime.exec("chmod 0666 " + logfile) ;
				} catch (Exception e) {
				}
			}
			    
				FileOutputStream fos = null;
				try {

					// Opens in append mode, so each call adds a timestamped separator line after
					// earlier entries.
					fos = new FileOutputStream(logfile, true);

					fos.write(("\r\n\r\n==========" + timeStr + "========>").getBytes());
					
					Log.i(TAG, "写入日志ok");

				} catch (Exception e) {
				     Log.i(TAG, "写入日志异常");
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
							fos = null;
						}

					} catch (Exception e) {
					}

				}

		}
	 
	private void writeLog(String str) {

		if (!isLog) {
			return;
		}
		Log.i(TAG, "writeLog data=" + str);
		File saveFilePath = new File(log_path);
		if (!saveFilePath.exists()) {
			saveFilePath.mkdirs();
		}
		String fileStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// One file per day, named yyyyMMdd.txt; deleteFile relies on this digit-only name before
		// the dot.
		String filePah = log_path + fileStr + ".txt";
		logfilePath = filePah;
		File logfile = new File(filePah);
		if (!logfile.exists()) {
			try {
				logfile.createNewFile();
				Runtime runtime = Runtime.getRuntime();
				runtime.exec("chmod 0666 " + logfile);
			} catch (Exception e) {
			}
		}

		FileOutputStream fos = null;
		try {
			// An empty string skips the write, but the file is still created and pruning still
			// runs.
			if (!str.isEmpty()) {
				fos = new FileOutputStream(logfile, true);

				fos.write((str).getBytes());

				Log.i(TAG, "写入日志ok");
			}
		} catch (Exception e) {
			Log.i(TAG, "写入日志异常");
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
					fos = null;
				}

			} catch (Exception e) {
			}

		}

		// Runs after every logged write, so the folder is checked for extra files each time.
		deleteFile();

	}

	
	/***
	 * 日志文件超过7个时删除多出的文件
	 */
	private void deleteFile(){
		if(!isLog){
			return;
		}
		try {
			 
			
			 File files = new File(log_path);
			 if(files.exists()){
			File[] arr = files.listFiles();
			
			// Pruning starts only with more than seven entries; it then removes the entry count
			// minus seven, taken from the oldest end of the sorted list.
			if(arr.length > 7){
				
				Map<Integer, File> map = new HashMap<>();
				
					for(int i = 0; i < arr.length; i++){
						String filenaName = arr[i].getName();
						// The part before the first dot must be an integer. A name without a dot
						// or with non-digits throws, and the catch below then skips all deletion;
						// two names with the same number keep only the last file in the map.
						int date = Integer.parseInt(filenaName.substring(0, filenaName.indexOf(".")));
						map.put(date, arr[i]);
					}
					
					
					 List<Map.Entry<Integer, File>> list = new ArrayList<Map.Entry<Integer, File>>(map.entrySet());  
			         //然后通过比较器来实现排序  
			         Collections.sort(list,new Comparator<Map.Entry<Integer, File>>() {  
			            public int compare(Map.Entry<Integer, File> o1,  
			                    Map.Entry<Integer, File> o2) {  
			                // Files are ordered by their paths. With equal-length yyyyMMdd names
			                // this is date order, so the oldest days are deleted first.
			                return o1.getValue().compareTo(o2.getValue());
			            }  
			              
			        });  

			        int delCount = arr.length-7;
			        Iterator<Map.Entry<Integer, File>> iterator = list.iterator();
			        while(iterator.hasNext()){  
			        	Map.Entry<Integer, File> mapping = iterator.next();
			        	mapping.getValue().delete();
			        	delCount--;
			        	if(delCount <=0){
			        		break;
			        	}
			       }  
         }
			 }
		} catch (Exception e) {
			if (DEBUG) {
				Log.e(TAG, "deleteFile   Exceptione");
			}
		}
	}

	
	
}
