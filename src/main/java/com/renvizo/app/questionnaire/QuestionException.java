/*
 * An error tied to a question, carrying its id and an error code that defaults to 0.
 */
package com.renvizo.app.questionnaire;

public class QuestionException extends Exception
{
	protected Question m_question;
	protected int m_questionId;
	protected int m_code;
	
	public QuestionException( Question q, String reason )
	{
		this( q, reason, 0 );
	}
	
	public QuestionException( Question q, String reason, int code )
	{
		super( reason );
		
		m_question = q;
		// The id is copied when the exception is created, so later changes to q.questionId do not
		// change it.
		m_questionId = q.questionId;
		m_code = code;
	}
	
	public QuestionException( int qid, String reason )
	{
		this( qid, reason, 0 );
	}
	
	public QuestionException( int qid, String reason, int code )
	{
		super( reason );
		
		// Built from an id only, so getQuestion() returns null.
		m_questionId = qid;
		m_code = code;
	}
	
	public Question getQuestion()
	{
		return m_question;
	}
	
	public int getQuestionId()
	{
		return m_questionId;
	}
	
	public int getErrorCode()
	{
		return m_code;
	}
}
