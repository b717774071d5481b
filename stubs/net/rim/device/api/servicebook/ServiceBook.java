/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.servicebook.ServiceBook),
 * which is the phone's own and not served by any registry. Only the members that the
 * game calls. The emulated phone holds no service records.
 */
package net.rim.device.api.servicebook;

public final class ServiceBook {
    private static final ServiceBook book = new ServiceBook();

    public static ServiceBook getSB() {
        return book;
    }

    /** The service records with the given content id: none on the emulated phone. */
    public Object[] findRecordsByCid(String cid) {
        return new Object[0];
    }
}
