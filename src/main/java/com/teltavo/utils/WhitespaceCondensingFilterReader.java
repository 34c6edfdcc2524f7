package com.teltavo.utils;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reader that, when condensing, turns each run of spaces and tabs into one space, so that a
 * parser splitting on single spaces sees one separator between values. A run that ends a line or
 * the input is dropped, so trailing blanks add no empty value. When not condensing, the input is
 * passed through unchanged.
 */
public class WhitespaceCondensingFilterReader extends FilterReader
{
	private static final int NONE = -2;

	private final boolean condense;

	/**
	 * The character read after a run of blanks, handed out on the next read.
	 */
	private int lookahead = NONE;

	public WhitespaceCondensingFilterReader(Reader in, boolean condense)
	{
		super(in);
		this.condense = condense;
	}

	@Override
	public int read() throws IOException
	{
		if (!condense)
		{
			return in.read();
		}
		int c = next();
		if (isBlank(c))
		{
			do
			{
				c = in.read();
			} while (isBlank(c));
			if (c == -1 || c == '\n' || c == '\r')
			{
				return c;
			}
			lookahead = c;
			return ' ';
		}
		return c;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (!condense)
		{
			return in.read(cbuf, off, len);
		}
		int count = 0;
		while (count < len)
		{
			int c = read();
			if (c == -1)
			{
				break;
			}
			cbuf[off + count] = (char) c;
			count++;
		}
		return (count == 0 && len > 0) ? -1 : count;
	}

	/**
	 * Mark and reset are not supported: the condensed stream cannot be rewound.
	 */
	@Override
	public boolean markSupported()
	{
		return false;
	}

	private int next() throws IOException
	{
		if (lookahead != NONE)
		{
			int c = lookahead;
			lookahead = NONE;
			return c;
		}
		return in.read();
	}

	private static boolean isBlank(int c)
	{
		return c == ' ' || c == '\t';
	}
}
