/*
 * Checks a company against a remote service over a raw socket and returns a two-character result
 * code. Setters store the representative name, site code and timeout. setChkName first cleans the
 * company name: it repeatedly cuts out parenthesized parts, then drops punctuation and spaces.
 * setCompCode scrambles an 18-character number into EncCode, and must run before getRtn, or the a2
 * field goes out empty. getRtn posts the four values as form fields and returns the two bytes
 * after "result=" in the reply. Failures map to the codes 61, 62 and 63.
 */
package common.compcheck;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

//**************************************************************************
//**************************************************************************
//**************************************************************************
public class CompCheck{

    //*****************************************************************************
    //- 변수 설정
    //*****************************************************************************  
    public int ErrCode = 0;
	
	private String RepName  = "";		//- 대표자 명
	/**
	 * Holds the cleaned name produced by fnAdjustCompName, not the raw argument.
	 */
	private String CompName = "";		//- 업체명
	private String CompCode = "";		//- 사업자번호
	private String SiteCode = "";		//- 사이트코드
	/**
	 * Written only by getEncCode, so it stays empty until setCompCode succeeds.
	 */
	private String EncCode  = "";		//- 암호화코드
	/**
	 * Used as both the connect and the read timeout; 0 lets both wait without limit.
	 */
	private int    TimeOut  = 0;		//- 타임아웃시간 (밀리초)
  
    //*****************************************************************************
    //- 메소드 설정
    //*****************************************************************************  
    
	//-----------------------------------------------------------------------------
	final short PROC_OK = 0;     
	/**
	 * These come back from getEncCode, and setCompCode returns them as "0" or "21".
	 */
	final short DATA_ERR = 21;


	//- 암호화데이터 가져오기------------------------------
	public String getEnc(){return EncCode;}
	//----------------------------------------------------

	//- 대표자 명 설정메소드-------------------------------------
	public void setRepName(String pVal){
		RepName = pVal;
	}
	//----------------------------------------------------

	//- 업체명 설정메소드----------------------------------------
	public void setChkName(String pVal){
		// Example: "Foo(Bar)Inc" is stored as "FooInc".
		CompName = fnAdjustCompName(pVal);
	}
	//----------------------------------------------------
	
	//- 사업자번호 설정메소드			--------------------------------
	public String setCompCode(String pVal){
		CompCode = pVal.trim();
		// Yields "21" when the trimmed value is not 18 characters long, and "0" after EncCode has
		// been rebuilt.
		return String.valueOf(this.getEncCode(CompCode, 18));
	}
	//----------------------------------------------------

		//- 사이트코드 설정메소드			--------------------------------
		public void setSiteCode(String pVal){
			SiteCode = pVal;
		}
		//----------------------------------------------------

			//- 타임아웃 설정메소드				--------------------------------
			public void setTimeOut(int pVal){
				TimeOut = pVal;
			}
			//---------------------------------------------------------------------
	
				//- 결과조회 메소드	------------------------------------------------
				public String getRtn(){
					// Each call opens a new connection and blocks until the reply arrives or the
					// timeout expires.
					return this.getCompCheck();
				} 
				//----------------------------------------------------
        
	//*****************************************************************************
	//- 암호화데이터 설정
	//*****************************************************************************  
    
	//-----------------------------------------------------------------------------    
	//- 난수생성
	private int getRandom(){
		int I_Rtn = 0;
		
		Long L_CurMilliSecond = null;
		
		L_CurMilliSecond = new Long(System.currentTimeMillis());
		// Low 32 bits of the clock without sign, used only to pick the port.
		I_Rtn = Math.abs(L_CurMilliSecond.intValue());
		
		return I_Rtn;
	}
    
	//-----------------------------------------------------------------------------    
	//- 업체확인
	private String getCompCheck(){
		String S_Rtn = "";
		
		Socket S_SockConnect = null;
		InputStream IS_SockIn = null;
		PrintWriter PW_SockOut = null;
		URL U_URL = null;
		
		try{
			int I_Rand;
			I_Rand = this.getRandom();
			// The property can replace the default URL; only its host and path are used.
			U_URL = new URL(System.getProperty("compcheck.url", "http://203.0.113.10/ccomp.asp"));
			String S_ConnHost = U_URL.getHost();
			// A non-negative I_Rand maps to a port from 81 to 85, e.g. 1234567 gives 83.
			int I_ConnPort = (I_Rand % 5) + 81;
			String S_ConnFile = U_URL.getFile();
			
			S_SockConnect = new Socket();
			S_SockConnect.connect(new InetSocketAddress(S_ConnHost, I_ConnPort), TimeOut);
			
			//- 타임아웃 설정
			S_SockConnect.setSoTimeout(TimeOut);
			
			PW_SockOut = new PrintWriter(S_SockConnect.getOutputStream(), false);
			IS_SockIn = S_SockConnect.getInputStream();
			
			StringBuffer SB_Param = new StringBuffer();   
			SB_Param.append(URLEncoder.encode("a4", "euc-kr") + "=" + URLEncoder.encode(RepName, "euc-kr") + "&" );
			SB_Param.append(URLEncoder.encode("a3", "euc-kr") + "=" + URLEncoder.encode(CompName, "euc-kr") + "&" );
			SB_Param.append(URLEncoder.encode("a2", "euc-kr") + "=" + URLEncoder.encode(EncCode, "euc-kr") + "&" );
			SB_Param.append(URLEncoder.encode("a1", "euc-kr") + "=" + URLEncoder.encode(SiteCode, "euc-kr") );
			
			// Encoded form data is ASCII, so this length is also the byte length.
			int I_Len = SB_Param.toString().length();
			StringBuffer SB_Send = new StringBuffer();
			
			SB_Send.append("POST " + S_ConnFile + " HTTP/1.1\n");
			SB_Send.append("Accept: */*\n");
			SB_Send.append("Connection: close\n");
			SB_Send.append("Host: compcheck.example\n");
			SB_Send.append("Content-Type: application/x-www-form-urlencoded\n");
			SB_Send.append("Content-Length: " + I_Len + "\r\n");
			SB_Send.append("\r\n");
			SB_Send.append(SB_Param.toString());
			
			PW_SockOut.print(SB_Send.toString());
			// Required because the writer has no auto-flush.
			PW_SockOut.flush();
			
			SB_Send.setLength(0);
			
			int I_Tmp = 0;
			boolean B_Flag = true;
			
			//- 응답에서 "result=" 를 찾은 뒤 2바이트 결과코드를 읽음
			while(B_Flag && I_Tmp != -1 ){
				// Matches "result=" one byte at a time and restarts on any mismatch; a -1 from
				// read ends the search.
				if ((I_Tmp=IS_SockIn.read()) == 'r') {
		  			if ((I_Tmp=IS_SockIn.read()) == 'e') {
		    			if ((I_Tmp=IS_SockIn.read()) == 's') {
		      				if ((I_Tmp=IS_SockIn.read()) == 'u') {
								if ((I_Tmp=IS_SockIn.read()) == 'l') {
				  					if ((I_Tmp=IS_SockIn.read()) == 't') {
				    					if ((I_Tmp=IS_SockIn.read()) == '=') {
				      						B_Flag = false;
											continue;
										}
				    				}
				  				}
				  			}
				      	}
				  	}
				}
			}

			byte[] B_ResultCode = new byte[2];
			// Reached at end of stream when no marker was seen; the thrown exception becomes code
			// 63.
			if (IS_SockIn.readNBytes(B_ResultCode, 0, 2) < 2) {
				throw new IOException("no result code");
			}
			PW_SockOut.close();
			IS_SockIn.close();
			S_SockConnect.close();
			S_SockConnect = null;
			IS_SockIn = null;
			PW_SockOut = null;
			// KSC5601 decoding of the two result bytes.
			S_Rtn = new String(B_ResultCode, "KSC5601");
		
		}catch(MalformedURLException e) {
			S_Rtn = "62";
		 // IP가 Null 이거나 잘못된 링크 
		}catch(NoRouteToHostException e) {
			S_Rtn = "61";				
		}// 호스트로 가는 경로 없음
		catch(Exception e) {
			// Any remaining failure, including timeouts and a missing result, maps to 63.
			S_Rtn = "63";
		} 
		finally {
			// Only references left set by an exception are still non-null here; close errors are
			// ignored.
			if (PW_SockOut != null){
				try{
					PW_SockOut.close();
					PW_SockOut = null;
				}catch(Exception e){}
			}
		
			if(IS_SockIn != null){
				try{
					IS_SockIn.close();
					IS_SockIn = null;
				}catch(Exception e){}
			}

			if (S_SockConnect != null){
				try{
					S_SockConnect.close();
					S_SockConnect = null;
				}catch(Exception e){}
			}
		}

		return S_Rtn; 
	}
        
	//-----------------------------------------------------------------------------
	//- 업체명 보정						--------------------------------

	String fnAdjustCompName(String pVal){
		String S_Val        = pVal;
		String S_NewVal     = "";
		
		// Every non-empty pass result excludes at least one parenthesis, so the loop ends once
		// fnRemoveParentheses returns "". A pass can also return "" when nothing remains, e.g. for
		// "(" alone; S_Val then still holds the parenthesis, which fnRemoveSpecialChar drops.
		for (int i=1; ; i++) {
			S_NewVal = fnRemoveParentheses(S_Val);		// 괄호 제거
			
			if (S_NewVal.equals("")) {
				// Punctuation is stripped only once, after no parentheses are left to cut.
				S_Val = fnRemoveSpecialChar(S_Val);
				break;
			} else {
				S_Val = S_NewVal;
				S_NewVal = "";
			}
		}

    	return S_Val;
	}
	//----------------------------------------------------

	//- 괄호 제거
	String fnRemoveParentheses(String pVal) {
		// Removes the first parenthesized part, or a lone parenthesis, and returns "" when the
		// value contains neither '(' nor ')'.
		int I_ValLen               = (pVal.length());
		char C_Char                = '\0';

		
		// Both store a one-based index, so 0 means not found.
		int I_OpenParenth	= 0;	// 여는 괄호
		int I_CloseParenth	= 0;	// 닫는 괄호
		
		String S_NewVal = "";

		// ***************************************************
		// - "(" 유무 확인
		// ***************************************************
		for (int i=0; i < I_ValLen; i++) {
			C_Char = (pVal.charAt(i));
			if (C_Char == '(') {
				I_OpenParenth = i + 1;
				break;
			}
		}
		
		// ***************************************************
		// - ")" 유무 확인
		// ***************************************************
		for (int i=0; i < I_ValLen; i++) {
			C_Char = (pVal.charAt(i));
			if (C_Char == ')') {
				I_CloseParenth = i + 1;
				break;
			}
		}
		
		// When the first ')' comes before the first '(', a ')' after the '(' is sought so that a
		// proper pair is used; e.g. "a)(b)" moves the close from 2 to 5 and is then handled as a
		// normal pair.
		if (I_OpenParenth > 0 && I_CloseParenth > 0 && I_OpenParenth > I_CloseParenth){
			for (int i=I_OpenParenth; i < I_ValLen; i++) {
				C_Char = (pVal.charAt(i));
				if (C_Char == ')') {
					I_CloseParenth = i + 1;
					break;
				}
			}
		}
		
		if (I_OpenParenth == 0 && I_CloseParenth == 0 ) {		// ()없는 경우
			S_NewVal = "";
		} else if ((I_OpenParenth > 0) && (I_CloseParenth == 0)){	// (만 있는 경우 
			// "ab(c" keeps "ab"; "(abc" keeps "abc".
			if (I_OpenParenth > 1) {					// Case :) ( 이 처음이 아닌 곳에 있음
				S_NewVal = pVal.substring(0, I_OpenParenth - 1);
			} else if (I_OpenParenth == 1) {			// Case :) ( 이 처음에 있음
				S_NewVal = pVal.substring(1, I_ValLen);
			}
		} else if ((I_OpenParenth == 0) && (I_CloseParenth > 0)){	// )만 있는 경우 
			// "x)abc" keeps only "abc", dropping the text before the ')'.
			if (I_CloseParenth < I_ValLen) {				// Case :)만 있고 맨 끝에 있진 않음
				S_NewVal = pVal.substring(I_CloseParenth, I_ValLen);
			} else if (I_CloseParenth == I_ValLen) {		// Case :)만 있고 맨 끝에 있음
				S_NewVal = pVal.substring(0, I_ValLen - 1);
			}
		} else if ((I_OpenParenth > 0) && (I_CloseParenth > 0) && (I_OpenParenth < I_CloseParenth)){	// () 둘다 있는 경우
			
			// A pair spanning the whole value keeps its inner text, e.g. "(abc)" gives "abc".
			if ( (I_OpenParenth == 1) && (I_CloseParenth == I_ValLen) ){
				S_NewVal = pVal.substring(1, I_ValLen - 1);		// ( ) 둘다 문장 처음과 끝에 존재할때
			} else if ( (I_OpenParenth == 1) && (I_CloseParenth < I_ValLen) ){	// (가 처음에 있고 )가 끝에는 없을 때
				S_NewVal = pVal.substring(I_CloseParenth, I_ValLen);
			} else if ( (I_OpenParenth > 1) && (I_CloseParenth == I_ValLen) ){	// (는 처음은 아니고 끝에  )존재할때
				S_NewVal = pVal.substring(0, I_OpenParenth - 1);
			} else if ( (I_OpenParenth > 1) && (I_CloseParenth < I_ValLen) ){
				// Cuts a pair and its contents from the middle, e.g. "Foo(Bar)Inc" with open 4 and
				// close 8 gives "Foo" + "Inc".
				S_NewVal = pVal.substring(0, I_OpenParenth - 1) + pVal.substring(I_CloseParenth, I_ValLen);
			}
			
		} else if ((I_OpenParenth > 0) && (I_CloseParenth > 0) && (I_OpenParenth > I_CloseParenth)){	// )( 인 경우
			
			// ")abc(" gives "abc".
			if ( (I_OpenParenth == I_ValLen) && (I_CloseParenth == 1) ){
				S_NewVal = pVal.substring(1, I_ValLen - 1);		// )부터 (까지 모든 문장
			} else if ( (I_OpenParenth == (I_CloseParenth + 1)) ){
				// Adjacent ")(" is removed, e.g. "a)(b" gives "ab".
				S_NewVal = pVal.substring(0, (I_CloseParenth - 1)) + pVal.substring(I_OpenParenth, I_ValLen); 
			} else {
				// Otherwise only the text between the two marks is kept, e.g. "a)x(b" gives "x".
				S_NewVal = pVal.substring(I_CloseParenth, (I_OpenParenth - 1));
			}
		}
		
		return S_NewVal;
	}
	//----------------------------------------------------
	//- 업체명 SpecialChar 제거					--------------------------------
	private String fnRemoveSpecialChar(String p_sVal)
	{
		int I_Len = p_sVal.length();
		int I_CurPos = 0;
		char C_Char = '\0';
		
		StringBuffer SB_NewVal = new StringBuffer();
		
		for (I_CurPos=0; I_CurPos<I_Len; I_CurPos++){
			C_Char = p_sVal.charAt(I_CurPos);

			// Keeps NUL, digits, ASCII letters and characters above 0x80 such as Hangul, and
			// removes control characters, space, ASCII punctuation, 0x7F and 0x80. For example,
			// "A-B Co." becomes "ABCo".
			if ((C_Char <= (char)0x00)
				||(((C_Char < (char)0x01)||(C_Char > (char)0x2F))	//-- 0x01~/
				&&((C_Char < (char)0x3A)||(C_Char > (char)0x40))	//-- :~@
				&&((C_Char < (char)0x5B)||(C_Char > (char)0x60))	//-- [~`
				&&((C_Char < (char)0x7B)||(C_Char > (char)0x80)))	//-- {~0x80
			){
				SB_NewVal.append(C_Char);
			}
		}
		
		return SB_NewVal.toString();
	}
	//----------------------------------------------------

	//*****************************************************************************
	//- 사업자번호 암호화
	//*****************************************************************************
	private int getEncCode(String p_sVal, int p_iLen){
		
		String MsBase1k="13814175622071120141181061768611993108841416921423107181672510714175411266712670119411737212225184002090820525212741182820947153241426022005196831631213938161862274312787181662007815703134602165910388182131264812368213511080911151159881253313998114131777122809215401592122930118692301418370102821668712210148061538513870120181727420355200961795413534192821169714960142231124510693129551063218404145651690617787165521359419983207241159515423148221137115237203671177021155195251257514999190251531020044";
		int I_TmpLen=0;
		int I_CurPos=0;
		int I_BasePos = 0;
		int I_BasePlusVal = 0;
		int I_BasePlusLen = 0;
		String S_NewVal = "";
		String S_Tmp = "00";
		DecimalFormat DF = null;
		String S_BaseVal = "";

		p_sVal.trim();
		// The caller has already trimmed the value and always passes 18.
		if (p_iLen != p_sVal.length()) {
			return DATA_ERR;
		}

		I_TmpLen = p_iLen-(p_iLen/3)*3;
		if (I_TmpLen==2) {
			p_sVal = p_sVal+S_Tmp;
		} else if (I_TmpLen==1) {
			p_sVal = p_sVal+"0";
		}

		// Position 0 to 99, stored as EncCode's two-digit prefix.
		I_BasePos = (int)(Math.random()*100);

		I_BasePlusLen=I_BasePos*5;
		// Five characters at five times the position, e.g. position 20 reads characters 100 to
		// 104, become the offset.
		I_BasePlusVal = Integer.valueOf(MsBase1k.substring(I_BasePlusLen, I_BasePlusLen+5)).intValue();

		I_TmpLen = p_sVal.length()/3;

		DF = new DecimalFormat("00");

		S_NewVal = DF.format(I_BasePos);
		DF = new DecimalFormat("00000");

		// Three passes for 18 digits. Each pass writes the second group plus the offset and then
		// the first group plus the offset, each as five digits.
		for (I_CurPos=0; I_CurPos < I_TmpLen/2; I_CurPos++) {
			//1.앞자리
			S_Tmp = p_sVal.substring(((I_CurPos*2)*3), ((I_CurPos*2)*3)+3);
			S_BaseVal = DF.format((new Integer(S_Tmp)).intValue()+I_BasePlusVal);
			//2.뒷자리 (뒷자리, 앞자리 순으로 붙임)
			S_Tmp = p_sVal.substring((((I_CurPos*2)+1)*3), (((I_CurPos*2)+1)*3)+3);
			S_NewVal += DF.format((new Integer(S_Tmp)).intValue()+I_BasePlusVal) + S_BaseVal;
		}

		// Only an odd group count reaches this branch; 6 groups skip it.
		if ((I_CurPos*2)<(p_sVal.length()/3)) {
			//1.앞자리
			S_Tmp = p_sVal.substring(((I_CurPos*2)*3), ((I_CurPos*2)*3)+3);
			S_BaseVal = DF.format((new Integer(S_Tmp)).intValue()+I_BasePlusVal);

			S_NewVal += S_BaseVal;
		}
		
		// 2 + 30 = 32 characters for an 18-digit number.
		EncCode = S_NewVal;

		return PROC_OK;
	}
    
}
//**************************************************************************
//**************************************************************************
//**************************************************************************
