/*
 * Tests CompCheck end to end against the local CompCheckService, and also calls its name and
 * number helpers directly. The service is started once before all tests, and compcheck.url points
 * at it. check() builds a fresh CompCheck for each call. The expected codes are 00 for a match, 01
 * for a wrong name, 02 for a wrong representative, 03 for an unknown number, and 62 or 63 for
 * network faults.
 */
package common.compcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import compcheckservice.CompCheckService;

class CompCheckTest {

	static final String STUB_URL = "http://127.0.0.1/ccomp.asp";

	@BeforeAll
	static void startService() throws Exception {
		new CompCheckService(Path.of("stubs/compcheckservice/companies.txt")).start();
		System.setProperty("compcheck.url", STUB_URL);
	}

	private static String check(String compCode, String compName, String repName) {
		CompCheck cc = new CompCheck();
		cc.setTimeOut(5000);
		cc.setSiteCode("S001");
		cc.setCompCode(compCode);
		cc.setChkName(compName);
		cc.setRepName(repName);
		return cc.getRtn();
	}

	@Test
	void companyCheckAgainstTheService() {
		// The service compares names exactly, so "00" for the spaced, (주)-prefixed name expects
		// the client to clean the name before sending it.
		assertEquals("00", check("110111000123450001", "(주) 한국 상사", "홍길동"));
		assertEquals("02", check("110111000123450001", "(주)한국상사", "김영희"));
		assertEquals("01", check("110111000123450001", "대한무역", "홍길동"));
		assertEquals("03", check("999999000000000009", "한국상사", "홍길동"));
	}

	@Test
	void networkFaultCodes() {
		try {
			// The finally block restores the URL so that later tests still reach the service.
			System.setProperty("compcheck.url", "no-such-url");
			assertEquals("62", check("110111000123450001", "한국상사", "홍길동"));
			System.setProperty("compcheck.url", "http://127.0.0.2/ccomp.asp");
			assertEquals("63", check("110111000123450001", "한국상사", "홍길동"));
		} finally {
			System.setProperty("compcheck.url", STUB_URL);
		}
	}

	@Test
	void companyNameCleanUp() {
		CompCheck cc = new CompCheck();
		assertEquals("한국상사", cc.fnAdjustCompName("(주)한국상사"));
		assertEquals("한국상사", cc.fnAdjustCompName("한국상사(주)"));
		assertEquals("한국상사", cc.fnAdjustCompName("한국(주)상사"));
		assertEquals("한국상사", cc.fnAdjustCompName("한국상사(주"));
		assertEquals("한국상사", cc.fnAdjustCompName("주)한국상사"));
		assertEquals("한국상사", cc.fnAdjustCompName("주)한국상사(유"));
		assertEquals("한국상사", cc.fnAdjustCompName("한국)(상사"));
		assertEquals("한국상사", cc.fnAdjustCompName("(주)한국상사(본점)"));
		// Spaces, the hyphen, the ampersand and the dot are dropped, while letters and digits
		// stay.
		assertEquals("한국A1상사Co", cc.fnAdjustCompName(" 한국 A-1 상사 & Co. "));
	}

	@Test
	void businessNumberInput() {
		CompCheck cc = new CompCheck();
		// A 13-digit number is rejected with "21" and leaves the encoded value empty, while
		// surrounding spaces on the 18-digit form are accepted.
		assertEquals("21", cc.setCompCode("1101110001234"));
		assertEquals("", cc.getEnc());
		assertEquals("0", cc.setCompCode("  110111000123450001  "));
	}
}
