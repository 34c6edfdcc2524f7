package com.teltavo.model;

import java.io.Serializable;

/**
 * Base class of the model beans, which are serializable.
 */
public abstract class ModelBeanBase implements Serializable
{
  private static final long serialVersionUID = 1L;
}
