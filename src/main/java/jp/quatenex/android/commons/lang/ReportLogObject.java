package jp.quatenex.android.commons.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.quatenex.android.commons.util.ErrorReportSender;

/**
 * fatal 로그를 에러 리포트로 전송하는 기능을 제공하는 LogObject.
 * fatal 로그를 남기는 시점에 프로젝트 ID, Phase 정보를 사용하여 로그를 전송한다.
 * 
 * @see jp.quatenex.android.commons.util.ErrorReportSender
 */
public class ReportLogObject extends LogObject {

	protected final String projectId;
	protected final Phase phase;
	
	public ReportLogObject(String tag, String projectId) {
		// The phase is left null when not given and is passed to ErrorReportSender unchanged.
		this(tag, projectId, null);
	}
	
	public ReportLogObject(String tag, String projectId, Phase phase) {
		super(tag);
		
		this.projectId = projectId;
		this.phase = phase;
	}

	@Override
	public void fatal(Object log) {
		// Logs locally first, so the message is recorded even if sending the report fails
		// afterwards.
		super.fatal(log);
		
		ErrorReportSender.INSTANCE.send(projectId, phase, makeReport(log, null));
	}

	@Override
	public void fatal(Object log, Throwable throwable) {
		super.fatal(log, throwable);
		
		ErrorReportSender.INSTANCE.send(projectId, phase, makeReport(log, throwable));
	}

	/**
	 * log, throwable 을 전송 가능한 형태로 문자열을 만들어내도록 override 하여 사용 가능하다.
	 * @param log 메시지
	 * @param throwable 예외, null 가능
	 * @return 전송할 리포트 문자열
	 */
	protected String makeReport(Object log, Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		
		// A null log is written as the text "null", so the report always starts with a message
		// line.
		stringWriter.getBuffer().append("[Message] ").append(log==null? "null":log).append('\n');
		
		if(throwable != null) {
			// The stack trace follows the message line in the same buffer, so one string carries
			// both.
			throwable.printStackTrace(new PrintWriter(stringWriter));
		}

		return stringWriter.toString();
	}
}
