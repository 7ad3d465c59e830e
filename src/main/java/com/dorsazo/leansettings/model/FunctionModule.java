/*
 * A menu entry holding a display name, a background drawable and a target class. The three values
 * are final once constructed, and the nested Builder collects the same values fluently and passes
 * them to the constructor.
 */
package com.dorsazo.leansettings.model;

import android.graphics.drawable.Drawable;

public class FunctionModule {
  public final  String functonName;
  public final  Drawable functonBgdrawable;
  /**
   * Raw Class; it is null for entries built without calling jumpClass on the Builder.
   */
  public final Class jumpClass;
  public FunctionModule(String functonName,Drawable functonBgdrawable,Class jumpClass) {
    this.functonName = functonName;
    this.functonBgdrawable=functonBgdrawable;
    this.jumpClass=jumpClass;
  }

  /**
   * Every Builder field starts as null, so any setter that is skipped leaves that field null in
   * the built entry.
   */
  public static class Builder{
    private String functonName;
    private Drawable functonBgdrawable;
    private Class jumpClass;
    public Builder functonName(String functonName) {
      this.functonName = functonName;
      return this;
    }
    public Builder functonBgdrawable(Drawable functonBgdrawable) {
      this.functonBgdrawable = functonBgdrawable;
      return this;
    }
    public Builder jumpClass(Class jumpClass) {
      this.jumpClass = jumpClass;
      return this;
    }

    public FunctionModule build() {
      return new FunctionModule(functonName,functonBgdrawable,jumpClass);
    }
  }
}
