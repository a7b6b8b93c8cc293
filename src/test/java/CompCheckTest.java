/*
 * Runs one check through the default-package CompCheck against the local CompCheckService and
 * expects result "00" for Korean company and representative names.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import compcheckservice.CompCheckService;

//- 기본 패키지의 CompCheck (예전 쌍둥이)
class CompCheckTest {

	@Test
	void koreanNamesReachTheServiceAsEucKr() throws Exception {
		// start() does nothing when another test class in this JVM already opened ports 81 to 85,
		// because its started flag is static.
		new CompCheckService(Path.of("stubs/compcheckservice/companies.txt")).start();
		System.setProperty("compcheck.url", "http://127.0.0.1/ccomp.asp");
		CompCheck cc = new CompCheck();
		cc.setTimeOut(5000);
		cc.setSiteCode("S001");
		cc.setCompCode("110111000123450001");
		cc.setChkName("한국상사");
		cc.setRepName("홍길동");
		// The service URL-decodes parameters as EUC-KR, so "00" needs the names to arrive in that
		// encoding.
		assertEquals("00", cc.getRtn());
	}
}
