/*
 * Empty layer; adds nothing to AbstractLayoutDeBotoesConfiguration.
 */
package com.obvavo.app;

public abstract class AbstractTecladoConfigurationAdapter extends AbstractLayoutDeBotoesConfiguration 
{
}
