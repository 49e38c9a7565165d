/*
 * Growable list of primitive ints that can be saved to and loaded from a file as one int count
 * followed by that many ints, written big-endian by DataOutputStream. read() and write() use the
 * same layout, so a written list reads back with the same values in an exactly sized array.
 */
package com.torrotix.command.result.criteria;

import com.torrotix.commons.util.IO;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class IntList {
	
	public static IntList read(File file) throws IOException {
		DataInputStream in =
			IO.data(IO.buffer(new FileInputStream(file)));
		
		int[] array;
		
		try {
			// A negative count makes the array allocation throw, and a file shorter than its count
			// makes readInt throw EOFException; either way the finally block still closes the
			// stream.
			int size = in.readInt();
			array = new int[size];
			
			for (int i = 0; i < array.length; i++) {
				array[i] = in.readInt();
			}
		}
		finally {
			IO.close(in);
		}
		
		return new IntList(array);
	}
	
	
	// **********************************************************************
	// Members
	// **********************************************************************
	
	private int[] array = new int[16];
	
	/**
	 * Number of slots in use; entries of array at index size and beyond are unused.
	 */
	private int size;
	
	
	// **********************************************************************
	// Construction
	// **********************************************************************
	
	public IntList() {
	}
	
	
	private IntList(int[] array) {
		this.array = array;
		this.size = array.length;
	}
	
	
	// **********************************************************************
	// Public
	// **********************************************************************
	
	public void add(int i) {
		if (size == array.length) {
			// Doubles capacity, e.g. 16 full slots become 32; the max with 1 lets a zero-length
			// array, as left by trim() on an empty list or by reading a zero count, still grow.
			resize(Math.max(1, 2 * array.length));
		}
		
		array[size] = i;
		size++;
	}
	
	
	public int size() {
		return size;
	}
	
	
	public void trim() {
		resize(size);
	}
	
	
	/**
	 * Returns the backing array itself; after trim() its length equals size(), otherwise it may
	 * end with unused slots.
	 */
	public int[] getArray() {
		return array;
	}
	
	
	// **********************************************************************
	// Private
	// **********************************************************************
	
	private void resize(int arraySize) {
		int[] temp = new int[arraySize];
		System.arraycopy(array, 0, temp, 0, size);
		array = temp;
	}
	
	
	// **********************************************************************
	// Persistence
	// **********************************************************************
	
	public void write(File file)
	throws IOException {
		DataOutputStream out =
			IO.data(IO.buffer(new FileOutputStream(file)));
		
		try {
			out.writeInt(size);
			
			for (int i = 0; i < size; i++) {
				out.writeInt(array[i]);
			}
		}
		finally {
			IO.close(out);
		}
	}
}
