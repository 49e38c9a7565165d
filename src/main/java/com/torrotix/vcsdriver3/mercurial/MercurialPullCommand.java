/*
 * Pull command with no options of its own; it runs the pull script through PULL_META_DATA.
 */
package com.torrotix.vcsdriver3.mercurial;

import java.util.Set;

public class MercurialPullCommand extends MercurialCommand {
    private static final long serialVersionUID = -8850259656682851782L;

    public MercurialPullCommand(Set<String> secureValues) {
        super(secureValues, MercurialCommand.PULL_META_DATA);
    }
}
