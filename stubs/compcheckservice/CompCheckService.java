//**************************************************************************
//- STAND-IN for the remote company verification service that CompCheck
//- POSTs to (/ccomp.asp on ports 81 to 85). It is not that service: it
//- answers from the data file beside it (companies.txt).
//- Start: java stubs/compcheckservice/CompCheckService.java [data file]
//**************************************************************************
package compcheckservice;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class CompCheckService
{
	//- CompCheck.getEncCode 의 기준값 테이블
	static final String MsBase1k = "13814175622071120141181061768611993108841416921423107181672510714175411266712670119411737212225184002090820525212741182820947153241426022005196831631213938161862274312787181662007815703134602165910388182131264812368213511080911151159881253313998114131777122809215401592122930118692301418370102821668712210148061538513870120181727420355200961795413534192821169714960142231124510693129551063218404145651690617787165521359419983207241159515423148221137115237203671177021155195251257514999190251531020044";

	static final Charset EUC_KR = Charset.forName("EUC-KR");

	private final Map<String, String[]> M_Companies = new HashMap<>();	//- 사업자번호 -> {업체명, 대표자 명}

	//- 데이터 파일 읽기 (UTF-8, 한 줄에 한 업체: 사업자번호,업체명,대표자 명)
	public CompCheckService(Path pFile) throws IOException
	{
		for (String S_Line : Files.readAllLines(pFile, StandardCharsets.UTF_8)) {
			String[] S_Col = S_Line.split(",", 3);
			if (!S_Line.startsWith("#") && S_Col.length == 3) {
				M_Companies.put(S_Col[0].trim(), new String[] { S_Col[1].trim(), S_Col[2].trim() });
			}
		}
	}

	private static boolean B_Started = false;	//- 한 JVM 에서 포트는 한 번만 엶 (테스트 클래스끼리 공유)

	//- 127.0.0.1 의 81 ~ 85 포트에서 대기
	public void start() throws IOException
	{
		if (B_Started) {
			return;
		}
		B_Started = true;
		for (int I_Port = 81; I_Port <= 85; I_Port++) {
			ServerSocket SS_Server = new ServerSocket(I_Port, 50, InetAddress.getByName("127.0.0.1"));
			Thread T_Accept = new Thread(() -> {
				while (true) {
					try (Socket S_Sock = SS_Server.accept()) {
						S_Sock.setSoTimeout(10000);
						answer(S_Sock);
					} catch (IOException e) {}
				}
			});
			T_Accept.setDaemon(true);
			T_Accept.start();
		}
	}

	//- 요청을 읽고 "result=XX" 로 응답
	private void answer(Socket pSock) throws IOException
	{
		InputStream IS_In = new BufferedInputStream(pSock.getInputStream());
		int I_Len = 0;
		String S_Line;
		while (!(S_Line = readLine(IS_In)).isEmpty()) {
			if (S_Line.toLowerCase().startsWith("content-length:")) {
				I_Len = Integer.parseInt(S_Line.substring(15).trim());
			}
		}

		Map<String, String> M_Param = new HashMap<>();
		for (String S_Pair : new String(IS_In.readNBytes(I_Len), StandardCharsets.ISO_8859_1).split("&")) {
			String[] S_KeyVal = S_Pair.split("=", 2);
			if (S_KeyVal.length == 2) {
				M_Param.put(URLDecoder.decode(S_KeyVal[0], EUC_KR), URLDecoder.decode(S_KeyVal[1], EUC_KR));
			}
		}

		String S_Reply = "result=" + check(decodeCompCode(M_Param.getOrDefault("a2", "")), M_Param.get("a3"), M_Param.get("a4"));
		OutputStream OS_Out = pSock.getOutputStream();
		OS_Out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + S_Reply.length()
			+ "\r\nConnection: close\r\n\r\n" + S_Reply).getBytes(StandardCharsets.ISO_8859_1));
		OS_Out.flush();
	}

	//- 00 일치, 01 업체명 불일치, 02 대표자 명 불일치, 03 사업자번호 없음
	private String check(String pCompCode, String pCompName, String pRepName)
	{
		String[] S_Company = M_Companies.get(pCompCode);
		if (S_Company == null) {
			return "03";
		} else if (!S_Company[0].equals(pCompName)) {
			return "01";
		} else if (!S_Company[1].equals(pRepName)) {
			return "02";
		}
		return "00";
	}

	//- a2 를 18자리 사업자번호로 되돌림 (getEncCode 의 역): 풀 수 없으면 null
	static String decodeCompCode(String pEnc)
	{
		if (!pEnc.matches("[0-9]{32}")) {
			return null;
		}
		int I_BasePos = Integer.parseInt(pEnc.substring(0, 2));
		int I_BasePlusVal = Integer.parseInt(MsBase1k.substring(I_BasePos * 5, I_BasePos * 5 + 5));
		StringBuilder SB_Val = new StringBuilder();
		for (int I_CurPos = 2; I_CurPos < 32; I_CurPos += 10) {
			//- 뒷자리, 앞자리 순으로 붙어 있음
			int I_Second = Integer.parseInt(pEnc.substring(I_CurPos, I_CurPos + 5)) - I_BasePlusVal;
			int I_First = Integer.parseInt(pEnc.substring(I_CurPos + 5, I_CurPos + 10)) - I_BasePlusVal;
			if (I_First < 0 || I_First > 999 || I_Second < 0 || I_Second > 999) {
				return null;
			}
			SB_Val.append(String.format("%03d%03d", I_First, I_Second));
		}
		return SB_Val.toString();
	}

	//- 한 줄 읽기 ("\n" 까지, 끝의 "\r" 제외)
	private static String readLine(InputStream pIn) throws IOException
	{
		StringBuilder SB_Line = new StringBuilder();
		int I_Char;
		while ((I_Char = pIn.read()) != -1 && I_Char != '\n') {
			SB_Line.append((char) I_Char);
		}
		if (I_Char == -1 && SB_Line.length() == 0) {
			throw new IOException("connection closed");
		}
		return SB_Line.toString().replaceAll("\r$", "");
	}

	public static void main(String[] args) throws Exception
	{
		new CompCheckService(Path.of(args.length > 0 ? args[0] : "stubs/compcheckservice/companies.txt")).start();
		System.out.println("CompCheckService stand-in listening on 127.0.0.1 ports 81-85");
		Thread.currentThread().join();
	}
}
