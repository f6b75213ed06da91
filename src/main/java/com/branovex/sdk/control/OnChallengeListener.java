package com.branovex.sdk.control;

/**
 * Receives the start of a PK or challenge match.
 */
public interface OnChallengeListener {
	/**
	 * 挑战赛回调方法
	 * @param type 1：智趣联盟赛  2：挑战赛
	 * @param resultId 每场比赛的ID
	 */
	public void OnChallengeStart(int type,int resultId);
}
