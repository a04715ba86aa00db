<?xml version="1.0" encoding="UTF-8"?>
<!-- Full BAPI trace: level 999, table dump on, time keeper level 3 -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="bapiTraceLevel/@value"><xsl:attribute name="value">999</xsl:attribute></xsl:template>
  <xsl:template match="bapiTraceTabDmp/@value"><xsl:attribute name="value">true</xsl:attribute></xsl:template>
  <xsl:template match="bapiTimeKeeperLevel/@value"><xsl:attribute name="value">3</xsl:attribute></xsl:template>
</xsl:stylesheet>
