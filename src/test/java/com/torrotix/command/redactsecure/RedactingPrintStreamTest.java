package com.torrotix.command.redactsecure;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Test;

public class RedactingPrintStreamTest {

    @Test
    public void masksSecureValuesInPrintedTextAndInBytesSplitAcrossWrites() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new RedactingPrintStream(new PrintStream(bytes, true),
                Collections.singleton("s3cret"));
        out.println("password=s3cret");
        byte[] first = "token s3".getBytes();
        byte[] second = "cret end\n".getBytes();
        out.write(first, 0, first.length);
        out.write(second, 0, second.length);
        out.flush();
        assertEquals("password=****\ntoken **** end\n", bytes.toString().replace("\r", ""));
    }
}
