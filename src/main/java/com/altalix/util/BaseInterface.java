/*
 * Shared constants for the app: one HTTP client, date formats, an amount format and the string
 * lists for year, month and day pickers. Interface fields are implicitly public static final and
 * are built once, when the interface is first initialized, so date and categoryYear hold values
 * from that moment. FlushedInputStream wraps a stream so that skip keeps going until it has
 * skipped the requested count or reached the end.
 */
package com.altalix.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;

/**
 * 공통 상수: 서버 통신 클라이언트, 날짜 형식, 날짜 선택 목록.
 */
public interface BaseInterface {

	/** 모든 서버 통신이 함께 쓰는 클라이언트 (세션 쿠키 유지, 시스템 프록시 설정을 따름) */
	HttpClient client = new SystemDefaultHttpClient();

	/**
	 * Captured once at interface initialization and never refreshed.
	 */
	Date date = new Date();
	SimpleDateFormat CurYearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
	SimpleDateFormat CurMonthFormat = new SimpleDateFormat("MM", Locale.KOREA);
	SimpleDateFormat CurDayFormat = new SimpleDateFormat("dd", Locale.KOREA);

	/** 금액 표시 (천 단위 쉼표) */
	DecimalFormat df = new DecimalFormat("#,###");

	String[] categoryMonth = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
	/** 31일 달 */
	String[] categoryDay1 = days(31);
	/** 2월 */
	String[] categoryDay2 = days(29);
	/** 30일 달 */
	String[] categoryDay3 = days(30);

	/** 올해를 가운데 둔 연도 목록 */
	String[] categoryYear = years();

	/** BitmapFactory가 skip 도중 멈추지 않도록 끝까지 건너뛰는 스트림 */
	class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// When the wrapped skip makes no progress, one byte is read instead: -1 ends the loop,
			// otherwise that byte counts as skipped. The result can be less than n only at end of
			// stream.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					if (read() < 0) {
						break;
					}
					bytesSkipped = 1;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	private static String[] days(int count) {
		String[] list = new String[count];
		for (int i = 0; i < count; i++) {
			// Zero-padded and 1-based: days(3) gives "01", "02", "03".
			list[i] = String.format(Locale.KOREA, "%02d", i + 1);
		}
		return list;
	}

	private static String[] years() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String[] list = new String[7];
		for (int i = 0; i < list.length; i++) {
			// For current year Y the seven entries run from Y-5 through Y+1, oldest first.
			list[i] = String.valueOf(year - 5 + i);
		}
		return list;
	}
}
