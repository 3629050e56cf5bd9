// Stand-in for the host platform's list of claims.
package com.miretra.core.nlp.text;

import java.util.Vector;

public class ClaimList extends Vector {
}
