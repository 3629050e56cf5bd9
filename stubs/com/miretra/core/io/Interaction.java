// Stand-in for the host platform's interaction with the user.
package com.miretra.core.io;

public class Interaction {
}
