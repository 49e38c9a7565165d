package com.torrotix.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.log4j.Logger;

/**
 * Downloads a plug-in's zip archive from the server of the settings, at
 * <code>/plugins/ID/VERSION</code> with the authorization token in the
 * {@value #AUTH_TOKEN_HEADER} header, through the settings' proxy unless the
 * server is one of its non-proxied hosts, and unpacks it into the download folder.
 * The plug-in's hash is the Base64 SHA-256 digest of the archive; the folder is
 * named after the cache key, which ends in the hex of the hash's first 16 bytes
 * (see {@link PluginCacheManager#getKey}), and the archive must match them.
 */
public class HttpPluginDownloader implements PluginDownloader {

    private static final Logger log = Logger.getLogger(HttpPluginDownloader.class);

    public static final String AUTH_TOKEN_HEADER = "Authorization-Token";

    public void download(String pluginId, Long pluginVersion, File downloadDir, HttpConnectionSettings settings)
    throws Exception, HttpException, IOException {
        HttpClient client = new HttpClient();
        client.getHostConfiguration().setHost(settings.getHostName(), settings.getPort(), settings.getScheme());
        if (settings.shouldProxy()) {
            client.getHostConfiguration().setProxy(settings.getProxyHost(), settings.getProxyPort());
            if (settings.getProxyUserName() != null) {
                client.getState().setProxyCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(settings.getProxyUserName(), settings.getProxyPassword()));
            }
        }

        String path = URIUtil.encodePath("/plugins/" + pluginId + "/" + pluginVersion);
        GetMethod get = new GetMethod(path);
        if (settings.getAuthorizationToken() != null) {
            get.addRequestHeader(AUTH_TOKEN_HEADER, settings.getAuthorizationToken());
        }
        try {
            log.info("Downloading plug-in " + pluginId + " version " + pluginVersion + " from "
                    + settings.getServerAddress() + path);
            int status = client.executeMethod(get);
            if (status != HttpStatus.SC_OK) {
                throw new IOException("Unable to download plug-in " + pluginId + " version " + pluginVersion
                        + ": the server answered HTTP status " + status);
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream in = new DigestInputStream(get.getResponseBodyAsStream(), digest);
            unzip(in, downloadDir);
            byte[] rest = new byte[8192];
            while (in.read(rest) >= 0) {
                // the digest takes in what follows the last entry
            }
            String hashStart = String.valueOf(Hex.encodeHex(Arrays.copyOf(digest.digest(), 16)));
            if (!downloadDir.getName().endsWith("_" + hashStart + ".download")) {
                throw new IOException("The archive of plug-in " + pluginId + " version " + pluginVersion
                        + " does not match its hash");
            }
        }
        finally {
            get.releaseConnection();
        }
    }

    private void unzip(InputStream in, File dir)
    throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            File file = new File(dir, entry.getName());
            if (!file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
                throw new IOException("The archive entry " + entry.getName() + " lies outside the download folder");
            }
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                for (int count = zip.read(buffer); count >= 0; count = zip.read(buffer)) {
                    out.write(buffer, 0, count);
                }
            }
            finally {
                out.close();
            }
        }
    }
}
