package com.norbevia.indications;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;

/**
 * Splits a pattern into literal text and converter names, each name wrapped in '%' signs.
 * Converters are kept in a singly linked list from head to tail.
 */
public class LogIPFPatternParser extends PatternParser {

	// Marks the start and the end of a converter name.
	private static final char ESCAPE_CHAR = '%';

	private static final int LITERAL_STATE = 0;

	private static final int CONVERTER_STATE = 1;

	PatternConverter head;

	PatternConverter tail;
	
	// Converter names have a fixed length of this many characters.
	private int converterMaxSize = 3;

	int state;

	public LogIPFPatternParser() {
		super("");
		state = LITERAL_STATE;
	}

	public LogIPFPatternParser(String pattern) {
		super(pattern);
		state = LITERAL_STATE;
	}

	public PatternConverter parse() {
		char c;
		// The scan restarts from the first character, but converters already in the list are kept.
		i = 0;

		while (i < patternLength) {
			c = pattern.charAt(i++);
			switch (state) {
			/**
			 * In literal state, the last char is plain text.
			 */
			case LITERAL_STATE:
				// look for the escape character
				if (c == ESCAPE_CHAR) {
					if (currentLiteral.length() != 0) {
						addConverter(new LogLiteralPatternConverter(currentLiteral.toString()));
					}
					currentLiteral.setLength(0);
					state = CONVERTER_STATE;
				} else {
					currentLiteral.append(c);
				}
				break;
			/**
			 * In converter state, the last char is the converter character.
			 */
			case CONVERTER_STATE:
				if (c == '%') {
					// A second escape character ends the converter name
					if (currentLiteral.length() != 0) {
						finalizeConverter(currentLiteral.toString());
					}
					currentLiteral.setLength(0);
					state = LITERAL_STATE;
					break;
				} else {
					// A name is cut off after three characters even without a closing '%'. For
					// "%IPAx" this gives converter "IPA" and then the literal "x".
					if (converterMaxSize == currentLiteral.length()) {
						finalizeConverter(currentLiteral.toString());
						currentLiteral.setLength(0);
						state = LITERAL_STATE;
					}
					currentLiteral.append(c);
				}
			}
		}

		// Leftover text becomes a literal, except an unclosed name of full length, which is
		// converted. An unclosed name shorter than three characters stays literal: "%LV" is
		// emitted as the text "LV".
		if (currentLiteral.length() != 0) {
			if (state == CONVERTER_STATE && currentLiteral.length() == converterMaxSize) {
				finalizeConverter(currentLiteral.toString());
				currentLiteral.setLength(0);
			} else {
				addConverter(new LogLiteralPatternConverter(currentLiteral.toString()));
			}
		}

		return head;
	}

	/**
	 * Subclasses map names to converters. In this base class every name is dropped.
	 */
	protected void finalizeConverter(String con) {
	}

	private void addToList(PatternConverter pc) {
		if (head == null) {
			tail = pc;
			head = pc;
		} else {
			tail.next = pc;
			tail = pc;
		}

	}

	/**
	 * Clears the pending text so it is not emitted a second time.
	 */
	protected void addConverter(PatternConverter pc) {
		currentLiteral.setLength(0);
		addToList(pc);
	}

}
