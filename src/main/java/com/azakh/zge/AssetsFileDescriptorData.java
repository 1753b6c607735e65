/*
 * Value holder. A player reads a slice of the pack from FD, starting at Offset plus the slice's
 * own offset within the pack.
 */
package com.azakh.zge;

import java.io.FileDescriptor;

/**
 * Where the engine reads a pack: the open file and the pack's byte range in it.
 */
public class AssetsFileDescriptorData
{
	public FileDescriptor FD;
	public long Offset;
	public long Length;
}
