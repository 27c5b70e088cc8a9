/*
 * Firmware version descriptor read from an XML file whose verInfo root holds verCode, verName and
 * fileName elements; the static getVerInfo parses it and the getters expose the values.
 */
package com.bellazo.ikettle.entity;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;

@XStreamAlias("verInfo")
public class VerInfo {

    // 固件版本
    @XStreamAlias("verCode")
    private int verCode;

    // 固件版本名称
    @XStreamAlias("verName")
    private String verName;

    // 升级包文件名称
    @XStreamAlias("fileName")
    private String fileName;

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getFileName() {
        return fileName;
    }

    public static VerInfo getVerInfo(File file) {
        VerInfo res = null;
        try {
            XStream xstream = new XStream(new DomDriver());
            // Starts by denying every type, then allows null, primitives, and only VerInfo and
            // String, so the XML can map to no other classes.
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypes(new Class[]{VerInfo.class, String.class});
            xstream.processAnnotations(VerInfo.class);
            res = (VerInfo) xstream.fromXML(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
