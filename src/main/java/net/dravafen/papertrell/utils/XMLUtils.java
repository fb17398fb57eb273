package net.dravafen.papertrell.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class XMLUtils {

    /**
     * The text of the first node of each name, in the order asked; "" for a node that is missing
     * or a reply that does not parse. trim cuts the white space around each value.
     */
    public static String[] getDocNodeValue(InputStream inputStream, String[] nodeNames, boolean trim) {
        String[] values = new String[nodeNames.length];
        Arrays.fill(values, "");
        if (inputStream == null) {
            return values;
        }
        try {
            Document document = new SAXReader().read(inputStream);
            for (int i = 0; i < nodeNames.length; i++) {
                Node node = document.selectSingleNode("//" + nodeNames[i]);
                if (node != null) {
                    values[i] = trim ? node.getText().trim() : node.getText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    public static String[] getDocNodeValue(String xml, String[] nodeNames, boolean trim) {
        return getDocNodeValue(xml == null ? null : new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), nodeNames, trim);
    }
}
