/*
 * Represents an interval of Comparable values whose two ends may each be included or excluded,
 * chosen through one of four factory methods that each return a private subclass. Each subclass
 * decides membership with its own strict or non-strict tests on the shared left and right fields,
 * all routed through compare so that the INF and NEG_INF singletons sort above and below every
 * other value. overlaps and contains(Range) build on the per-value contains by testing the other
 * range's two endpoints. Equality and hashing depend on both the subclass and the endpoints, so
 * ranges of different kinds never compare equal.
 */
package com.torrotix;

import java.io.Serializable;

/**
 * <p>The Range class provides a way to represent a range of comparable 
 * objects.  A range can be open, closed, or half open at either end.</p>
 *
 * <p>Infinity objects may be used to indicate an unbounded range.  If an endpoint is not a 
 * real value, one of NEG_INF or INF should be used.</p>
 */
public abstract class Range<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

   /**
    * Shared base for the two infinity singletons; each compares equal only to itself, by identity,
    * and greater (INF) or smaller (NEG_INF) than anything else.
    */
   private static abstract class Infinity implements Comparable, Serializable
   {
      private static final long serialVersionUID = 1L;
   }

   /**
    * A Comparable instance that represents positive infinity.
    */
   public static final Comparable INF = new Infinity()
   {
      private static final long serialVersionUID = 1L;

      public int compareTo(Object o)
      {
         int result = 1;
         if (o == INF) result = 0;
         return result;
      }

      // Without this, deserialization would make a new object, which the identity checks in
      // compareTo, compare and the constructor would not recognise as INF.
      private Object readResolve()
      {
         return INF;
      }
   };

   /**
    * A Comparable instance that represents negative infinity.
    */
   public static final Comparable NEG_INF = new Infinity()
   {
      private static final long serialVersionUID = 1L;

      public int compareTo(Object o)
      {
         int result = -1;
         if (o == NEG_INF) result = 0;
         return result;
      }

      // Keeps NEG_INF a single instance after deserialization, for the same reason as INF.
      private Object readResolve()
      {
         return NEG_INF;
      }

   };

   /**
    * The empty range contains no objects.
    */
   public static final Range EMPTY = Range.open(INF, NEG_INF);

   /**
    * The full range contains all objects that implement Comparable.
    */
   public static final Range FULL = Range.closed(NEG_INF, INF);

   /**
    * The finite range contains all objects that implement Comparable except
    * NEG_INF and INF themselves.
    */
   public static final Range FINITE = Range.open(NEG_INF, INF);

   public static Range leftHalfOpen(Comparable left, Comparable right)
   {
      return new LeftHalfOpenRange(left, right);
   }

   public static Range rightHalfOpen(Comparable left, Comparable right)
   {
      return new RightHalfOpenRange(left, right);
   }

   public static Range open(Comparable left, Comparable right)
   {
      return new OpenRange(left, right);
   }

   public static Range closed(Comparable left, Comparable right)
   {
      return new ClosedRange(left, right);
   }

   /*
    * Fields.
    */

   protected final Comparable left;
   protected final Comparable right;

   /*
    * Constructor.
    */

   /**
    * Default constructor for Serializable.
    */
   public Range()
   {
      // Both final fields must still be assigned here; they are left null, a state the
      // two-argument constructor never allows.
      this.right = null;
      this.left = null;
   }

   /**
    * Constructor.
    */
   private Range(Comparable left, Comparable right)
   {
      // INF and NEG_INF are declared before EMPTY, FULL and FINITE, so static initialization has
      // already set them when those constants are built through here; with that order reversed
      // they would still be null and this check would throw during class initialization.
      if (left == null)
      {
         throw new NullPointerException("left");
      }

      if (right == null)
      {
         throw new NullPointerException("right");
      }
      
      // infinities can accept any object as a comparand
      if (left != INF && right != INF && left != NEG_INF && right != NEG_INF
         && left.getClass() != right.getClass())
      {
         // Finite endpoints must be of exactly the same class, so closed(1, 2L) fails (Integer
         // against Long). Endpoint order is not checked: a reversed range such as closed(5, 1) is
         // accepted and contains nothing, which is how EMPTY is built.
         throw new IllegalArgumentException("objects not comparable");
      }

      this.left = left;
      this.right = right;
   }

   /*
    * Abstract methods.
    */

   public abstract boolean contains(Comparable value);

   public abstract boolean equals(Object o);

   public abstract int hashCode();

   public abstract String toString();

   /*
    * Accessors and mutators.
    */

   /**
    * Return the range left value.
    */
   public Comparable left()
   {
      return this.left;
   }

   /**
    * Return the range right value.
    */
   public Comparable right()
   {
      return this.right;
   }

   /*
    * Methods.
    */

   /**
    * Return true if this range contains either endpoint of the given range.
    */
   public boolean overlaps(Range range)
   {
      // Endpoints are tested as plain values, whatever the other range's openness; since only the
      // two endpoints are checked, [2, 3].overlaps([1, 5]) is false.
      return this.contains(range.left())
         || this.contains(range.right());
   }

   /**
    * Return true if this range contains both endpoints of the given range.
    */
   public boolean contains(Range range)
   {
      return this.contains(range.left())
         && this.contains(range.right());
   }

   /**
    * Orders a against b. When b is an infinity, a finite a's compareTo would not know it, so the
    * infinity compares itself against a and the sign is flipped: compare(5, INF) =
    * -INF.compareTo(5) = -1, meaning 5 < INF.
    */
   private static int compare(Comparable a, Comparable b)
   {
      if (b == INF || b == NEG_INF) return -b.compareTo(a);
      return a.compareTo(b);
   }


   /*
    * Subclasses.
    */

   private static final class LeftHalfOpenRange extends Range
   {
      private static final long serialVersionUID = 1L;

      private LeftHalfOpenRange(Comparable left, Comparable right)
      {
         super(left, right);
      }

      public boolean contains(Comparable value)
      {
         // Tests left < value <= right: for (1, 5], 5 is inside and 1 is not, since compare(right,
         // value) >= 0 reads as right >= value.
         return (compare(left, value) < 0 && compare(right, value) >= 0);
      }

      public boolean equals(Object o)
      {
         boolean result = false;
         if (o == this)
         {
            result = true;
         }
         else if (o instanceof LeftHalfOpenRange)
         {
            final LeftHalfOpenRange rhs = (LeftHalfOpenRange)o;
            // Endpoints are compared with equals, so ranges must match in kind and endpoint class:
            // (1, 5] never equals [1, 5], and endpoints 1 and 1L differ.
            result = this.left().equals(rhs.left()) && this.right().equals(rhs.right());
         }
         return result;
      }

      public int hashCode()
      {
         // Mixes the endpoint hashes with a seed and multiplier distinct to this kind, letting int
         // overflow wrap; equal ranges get equal hashes because equals uses the same two
         // endpoints.
         int result = -239303923;
         final int mult = 23911;
         result = result * mult + this.left().hashCode();
         result = result * mult + this.right().hashCode();
         return result;
      }

      public String toString()
      {
         return "(" + this.left() + ", " + this.right() + "]";
      }
   }

   private static final class RightHalfOpenRange extends Range
   {
      private static final long serialVersionUID = 1L;

      private RightHalfOpenRange(Comparable left, Comparable right)
      {
         super(left, right);
      }

      public boolean contains(Comparable value)
      {
         // Tests left <= value < right: for [1, 5), 1 is inside and 5 is not.
         return (compare(left, value) <= 0 && compare(right, value) > 0);
      }

      public boolean equals(Object o)
      {
         boolean result = false;
         if (o == this)
         {
            result = true;
         }
         else if (o instanceof RightHalfOpenRange)
         {
            final RightHalfOpenRange rhs = (RightHalfOpenRange)o;
            result = this.left().equals(rhs.left()) && this.right().equals(rhs.right());
         }
         return result;
      }

      public int hashCode()
      {
         int result = -723423;
         final int mult = 39281;
         result = result * mult + this.left().hashCode();
         result = result * mult + this.right().hashCode();
         return result;
      }

      public String toString()
      {
         return "[" + this.left() + ", " + this.right() + ")";
      }
   }

   private static final class OpenRange extends Range
   {
      private static final long serialVersionUID = 1L;

      private OpenRange(Comparable left, Comparable right)
      {
         super(left, right);
      }

      public boolean contains(Comparable value)
      {
         // Both ends strict; with NEG_INF and INF as ends (FINITE) every value but the two
         // infinities passes, since compare(INF, INF) is 0.
         return (compare(left, value) < 0 && compare(right, value) > 0);
      }

      public boolean equals(Object o)
      {
         boolean result = false;
         if (o == this)
         {
            result = true;
         }
         else if (o instanceof OpenRange)
         {
            final OpenRange rhs = (OpenRange)o;
            result = this.left().equals(rhs.left()) && this.right().equals(rhs.right());
         }
         return result;
      }

      public int hashCode()
      {
         int result = 23993921;
         final int mult = 2993;
         result = result * mult + this.left().hashCode();
         result = result * mult + this.right().hashCode();
         return result;
      }

      public String toString()
      {
         return "(" + this.left() + ", " + this.right() + ")";
      }
   }

   private static final class ClosedRange extends Range
   {
      private static final long serialVersionUID = 1L;

      private ClosedRange(Comparable left, Comparable right)
      {
         super(left, right);
      }

      public boolean contains(Comparable value)
      {
         // Both ends inclusive; for FULL, compare(NEG_INF, v) <= 0 and compare(INF, v) >= 0 hold
         // for every v, the infinities included.
         return (compare(left, value) <= 0 && compare(right, value) >= 0);
      }

      public boolean equals(Object o)
      {
         boolean result = false;
         if (o == this)
         {
            result = true;
         }
         else if (o instanceof ClosedRange)
         {
            final ClosedRange rhs = (ClosedRange)o;
            result = this.left().equals(rhs.left()) && this.right().equals(rhs.right());
         }
         return result;
      }

      public int hashCode()
      {
         int result = 579301;
         final int mult = -947832;
         result = result * mult + this.left().hashCode();
         result = result * mult + this.right().hashCode();
         return result;
      }

      public String toString()
      {
         return "[" + this.left() + ", " + this.right() + "]";
      }
   }
}
