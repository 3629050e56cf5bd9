// Stand-in for the host platform's interpretation listener role.
package com.miretra.core.agents;

public interface AASAPListener {
}
