// Stand-in for the host platform's user session.
package com.miretra.platform;

public class NliSession {
}
