// Stand-in for the host platform's interaction listener role.
package com.miretra.core.agents;

public interface InteractionListener {
}
