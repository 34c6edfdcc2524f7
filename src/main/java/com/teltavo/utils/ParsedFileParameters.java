package com.teltavo.utils;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Holds the options read by ParsedFile.getInstance. headerPrefix, headerRowsQty and
 * headerSeparatedByBlankLine are mutually exclusive; the setters enforce this, and getInstance
 * tests them in that order, falling back to no header rows when none is set.
 */
public class ParsedFileParameters {

	public static final char DEFAULT_SEPARATOR_CHARACTER = ',';
	public static final char DEFAULT_COMMENT_CHARACTER = '#';

	private char sep;
	private Character commentCharacter;
	private String headerPrefix; // the header record prefix sequence (ie an at sign character --> @)
	/**
	 * Passed on as an int, so it must not be set to null or unboxing throws a
	 * NullPointerException.
	 */
	private Integer linesToSkip = 0; // how many non-data lines at the start of the file to skip
	private Integer headerRowsQty;// how many lines before the data starts
	private Boolean headerSeparatedByBlankLine = false; // header separated from data by a line holding only white space
														// and separator characters
	private Boolean useFirstFieldInHeaderAsRecordType = false; // only used when the header is separated by a blank line

	/**
	 * Defaults are ',' as separator and '#' as comment character.
	 */
	public ParsedFileParameters() {
		sep = DEFAULT_SEPARATOR_CHARACTER;
		commentCharacter = DEFAULT_COMMENT_CHARACTER;
	}

	public ParsedFileParameters(char sep, Character commentCharacter) {
		this.sep = sep;
		this.commentCharacter = commentCharacter;
	}

	public char getSep() {
		return sep;
	}

	public void setSep(char sep) {
		this.sep = sep;
	}

	public String getHeaderPrefix() {
		return headerPrefix;
	}

	public void setHeaderPrefix(String headerPrefix) {
		// These checks run even when headerPrefix is null, so clearing the prefix after choosing
		// another header mode still throws IllegalStateException.
		Preconditions.checkState(null == this.headerRowsQty, "HeaderPrefix and HeaderRowQty are mutually exclusive");
		Preconditions.checkState(false == this.headerSeparatedByBlankLine,
				"HeaderPrefix and BlankLineSeparatesHeader are mutually exclusive");
		// A one-character prefix equal to the comment character is rejected, because such header
		// lines would be dropped as comments before header parsing. For example, "#" with comment
		// '#' fails, but "##" is allowed.
		if (headerPrefix != null) {
			// Check for single character headerPrefix equal to commentCharacter (must be at least two characters)
			//@formatter:off
			Preconditions.checkArgument(headerPrefix.length() != 1   || 
					commentCharacter == null           ||
					commentCharacter != headerPrefix.charAt(0),
					"HeaderPrefix and CommentCharacter cannot be the same single character.");
			//@formatter:on
		}
		this.headerPrefix = headerPrefix;
	}

	public Integer getLinesToSkip() {
		return linesToSkip;
	}

	public void setLinesToSkip(Integer linesToSkip) {
		this.linesToSkip = linesToSkip;
	}

	public Integer getHeaderRowsQty() {
		return headerRowsQty;
	}

	public void setHeaderRowsQty(Integer headerRowsQty) {
		Preconditions.checkState(null == this.headerPrefix, "HeaderRowQty and HeaderPrefix are mutually exclusive");
		Preconditions.checkState(false == this.headerSeparatedByBlankLine,
				"HeaderRowQty and BlankLineSeparatesHeader are mutually exclusive");
		this.headerRowsQty = headerRowsQty;
	}

	public Boolean isHeaderSeparatedByBlankLine() {
		return headerSeparatedByBlankLine;
	}

	public void setHeaderSeparatedByBlankLine(Boolean headerSeparatedByBlankLine) {
		Preconditions.checkState(null == this.headerPrefix,
				"HeaderSeparatedByBlankLine and HeaderPrefix are mutually exclusive");
		Preconditions.checkState(null == this.headerRowsQty,
				"HeaderSeparatedByBlankLine and HeaderRowsQty are mutually exclusive");
		this.headerSeparatedByBlankLine = headerSeparatedByBlankLine;
	}

	public Boolean isUseFirstFieldInHeaderAsRecordType() {
		return useFirstFieldInHeaderAsRecordType;
	}

	public void setUseFirstFieldInHeaderAsRecordType(Boolean useFirstFieldInHeaderAsRecordType) {
		this.useFirstFieldInHeaderAsRecordType = useFirstFieldInHeaderAsRecordType;
	}

	public Character getCommentCharacter() {
		return commentCharacter;
	}

	public void setCommentCharacter(Character commentCharacter) {
		// Mirrors the check in setHeaderPrefix, so the rule holds whichever setter is called last.
		if (commentCharacter != null) {
			// Check for single character headerPrefix equal to commentCharacter (must be at least two characters)
			//@formatter:off
			Preconditions.checkArgument(headerPrefix == null              ||
					headerPrefix.length() != 1              || 
					headerPrefix.charAt(0) != commentCharacter,
					"HeaderPrefix and CommentCharacter cannot be the same single character.");
			//@formatter:on
		}
		this.commentCharacter = commentCharacter;
	}

	//@formatter:off
    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
    //@formatter:on

}
