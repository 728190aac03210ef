/*
 * Holds three question-and-answer pairs in fixed numbered slots, read and written only through
 * plain getters and setters. It is neither a BaseBean nor Serializable.
 */
package com.mellenia.android.api.bean;

/**
 * A user's three password-protection questions with their answers.
 */
public class UserPwdQuestionResult {

	/**
	 * Each questionId is 0 and each answer null until set, and nothing here checks that the three
	 * ids differ.
	 */
	private long questionId1;
	private String answer1;
	private long questionId2;
	private String answer2;
	private long questionId3;
	private String answer3;

	public long getQuestionId1() {
		return questionId1;
	}

	public void setQuestionId1(long questionId1) {
		this.questionId1 = questionId1;
	}

	public String getAnswer1() {
		return answer1;
	}

	public void setAnswer1(String answer1) {
		this.answer1 = answer1;
	}

	public long getQuestionId2() {
		return questionId2;
	}

	public void setQuestionId2(long questionId2) {
		this.questionId2 = questionId2;
	}

	public String getAnswer2() {
		return answer2;
	}

	public void setAnswer2(String answer2) {
		this.answer2 = answer2;
	}

	public long getQuestionId3() {
		return questionId3;
	}

	public void setQuestionId3(long questionId3) {
		this.questionId3 = questionId3;
	}

	public String getAnswer3() {
		return answer3;
	}

	public void setAnswer3(String answer3) {
		this.answer3 = answer3;
	}
}
