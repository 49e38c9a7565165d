package com.torrotix.command.result.criteria;

import com.torrotix.devilfish.services.command.CommandResult;
import com.torrotix.logic.Criteria;
import com.torrotix.logic.Logic;

/**
 * A criteria object that matches a command result's exit code
 * to a set of exit codes.
 */
public class ExitCode extends Criteria {
	/**
	 * @param exitCode the exit code to check against
	 * @return a criteria that checks a command result's exit code against a
	 * single exit code
	 */
	public static Criteria is(int exitCode) {
		return is(new int[] {exitCode});
	}
	
	/**
	 * @param exitCode the exit code that must not be matched
	 * @return a criteria that checks a command result's exit code against a
	 * single exit code and negates the result
	 */
	public static Criteria isNot(int exitCode) {
		return Logic.not(is(new int[] {exitCode}));
	}
	
	/**
	 * @param exitCodes the exit codes to check against
	 * @return a criteria that checks a command result's exit code against
	 * an array of exit codes
	 */
	public static Criteria is(int[] exitCodes) {
		return new ExitCode(exitCodes);
	}
	
	final int[] codes;
	public ExitCode(int[] exitCodes) {
		// The caller's array is kept as is, so later changes to it alter matching.
		codes = exitCodes;
	}
	
	@Override
	public boolean matches(Object obj) {
		CommandResult result = (CommandResult) obj;
		boolean match = false;
		
		StringBuilder messagebuffer = new StringBuilder();
		// The loop has no early exit, so the message lists every code; an empty array never
		// matches.
		for (int code : codes) {
			if (messagebuffer.length() != 0) {
				messagebuffer.append(", ");
			}
			messagebuffer.append(code);
			if (code == result.getExitCode()) {
				match = true;
			}
		}
		// The prefix is inserted after the loop, once match is known; codes {0, 1} with exit code
		// 2 give "ExitCode 2 was not in {0, 1}".
		messagebuffer.insert(0, "ExitCode " + result.getExitCode() + " was" + (match ? "" : " not") + " in {");
		messagebuffer.append("}");
		setResultMessage(messagebuffer.toString());
		
		return match;
	}
}
