// A stand-in for the device's ping program (/system/bin/ping), not the real tool: "ping -c 1 ADDRESS" exits 0
// when ADDRESS answers within a second, 1 otherwise. Run as `java -cp <class path> host.Ping -c 1 ADDRESS`.
package host;

import java.net.InetAddress;

public class Ping {

    public static void main(String[] args) {
        boolean answered;
        try {
            answered = InetAddress.getByName(args[args.length - 1]).isReachable(1000);
        } catch (Exception e) {
            answered = false;
        }
        System.exit(answered ? 0 : 1);
    }
}
