package fr.quabemex.trophicnetwork.ctrl.ecosystem;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;

/**
 * Factory for EcoSystem.
 */
public interface CEcoSystemFactory extends EcoSystemFactory
{
} // interface CEcoSystemFactory
