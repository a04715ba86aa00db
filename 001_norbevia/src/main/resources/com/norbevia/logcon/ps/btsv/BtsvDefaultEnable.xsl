<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns on logging of the bootstrap service's default command at the given level -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:param name="level"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="default/logging/@level">
    <xsl:attribute name="level"><xsl:value-of select="$level"/></xsl:attribute>
  </xsl:template>

  <xsl:template match="default[not(logging)]">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <logging level="{$level}"><logFiles><file name="../logs/cbs_default.log"/></logFiles></logging>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
