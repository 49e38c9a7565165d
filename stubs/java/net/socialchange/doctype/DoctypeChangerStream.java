package net.socialchange.doctype;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Replacement of the doctype-changer library's <code>DoctypeChangerStream</code>:
 * reads an XML document with its document type declaration replaced by the
 * one its generator gives (none when the generator gives null). The prolog,
 * up to the root element's start, is read first; the rest streams through.
 */
public class DoctypeChangerStream extends InputStream {

    private static final String DECLARATION_START = "<!DOCTYPE";

    private final InputStream source;

    private DoctypeGenerator generator;

    private InputStream prolog;

    public DoctypeChangerStream(InputStream source) {
        this.source = source;
    }

    public void setGenerator(DoctypeGenerator generator) {
        this.generator = generator;
    }

    @Override
    public int read() throws IOException {
        int result = changedProlog().read();
        return result >= 0 ? result : source.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int result = changedProlog().read(buffer, offset, length);
        return result > 0 || length == 0 ? result : source.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    private InputStream changedProlog() throws IOException {
        if (prolog == null) {
            // the prolog ends with the first '<' that starts neither "<?" nor "<!"
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int previous = -1;
            for (int c = source.read(); c >= 0; c = source.read()) {
                bytes.write(c);
                if (previous == '<' && c != '?' && c != '!') {
                    break;
                }
                previous = c;
            }
            String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            if (generator != null) {
                text = change(text);
            }
            prolog = new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        return prolog;
    }

    private String change(String text) {
        int start = text.indexOf(DECLARATION_START);
        int end = start;
        Doctype old = null;
        if (start >= 0) {
            end = endOfDeclaration(text, start);
            old = new Doctype(text.substring(start, end));
        }
        else {
            start = end = Math.max(text.lastIndexOf('<'), 0);
        }
        Doctype changed = generator.generate(old);
        return text.substring(0, start) + (changed != null ? changed.toString() : "") + text.substring(end);
    }

    /**
     * @return the index after the '>' closing the declaration, past its
     *         internal subset and quoted literals
     */
    private static int endOfDeclaration(String text, int start) {
        int depth = 0;
        char quote = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            }
            else if (c == '"' || c == '\'') {
                quote = c;
            }
            else if (c == '[') {
                depth++;
            }
            else if (c == ']') {
                depth--;
            }
            else if (c == '>' && depth == 0) {
                return i + 1;
            }
        }
        return text.length();
    }
}
