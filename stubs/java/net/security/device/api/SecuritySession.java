// Stand-in for an Alibaba device-security session: code 10000 is success.
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;
}
