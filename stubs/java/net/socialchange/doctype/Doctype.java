package net.socialchange.doctype;

/**
 * Replacement of the doctype-changer library's <code>Doctype</code>: one
 * document type declaration, kept as its text.
 */
public class Doctype {

    private final String declaration;

    /**
     * @param declaration the whole declaration, such as
     *        <code>&lt;!DOCTYPE bugzilla SYSTEM "bugzilla.dtd"&gt;</code>
     */
    public Doctype(String declaration) {
        this.declaration = declaration;
    }

    @Override
    public String toString() {
        return declaration;
    }
}
